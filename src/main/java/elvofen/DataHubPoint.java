package elvofen;

import java.util.Date;
import java.util.LinkedList;

/**
 *
 * implements a DataHub point. A DataHubPoint object represents its 
 * unique name, data type, quality, timestamp, and current value.
 * 
 * 
 */
public class DataHubPoint {

    /**
     * construct a DataHubPoint object associated with the named point, but
     * with no info set.
     * 
     *
     * @param sname the name of the datahub point.
     */
    DataHubPoint(String sname) {
        m_name = sname;
        m_type = PT_TYPE_INT32;
        m_ival = 0;
        // setInfo zeroes the timestamp along with the other fields, so setTimeStamp must run after
        // it to stamp the point with the current time. m_sval is left null until a string value is
        // set.
        setInfo(0, 0, 0, 0, 0, 0, 0);
        setTimeStamp();
        m_listeners = new LinkedList();
    }

    /**
     * construct a DataHubPoint object that is initialized with the passed 
     * information.
     * 
     *
     * @param sname the point name
     * @param itype the value type (PT_TYPE_STRING, PT_TYPE_REAL or PT_TYPE_INT32)
     * @param svalue the point's associated value
     * @param iconf the point confidence
     * @param iquality  the point quality (see DataHubPoint.PT_QUALITY_MASK, PT_QUALITY_BAD, PT_QUALITY_UNCERTAIN, PT_QUALITY_GOOD, PT_QUALITY_CONFIG_ERROR, PT_QUALITY_NOT_CONNECTED, PT_QUALITY_DEVICE_FAILURE, PT_QUALITY_SENSOR_FAILURE, PT_QUALITY_LAST_KNOWN, PT_QUALITY_COMM_FAILURE, PT_QUALITY_OUT_OF_SERVICE, PT_QUALITY_LAST_USABLE, PT_QUALITY_SENSOR_CAL, PT_QUALITY_EGU_EXCEEDED, PT_QUALITY_SUB_NORMAL, PT_QUALITY_LOCAL_OVERRIDE)
     * @param isecurity the point security
     * @param ilocked the point locked value
     * @param iseconds the unix-style timestamp of the value in seconds
     * @param inanoseconds the nanoseconds portion of the value timestamp
     * @param flags the point flags
     */
    DataHubPoint(String sname, int itype, String svalue, int iconf, int iquality,
            int isecurity, int ilocked, int iseconds, int inanoseconds, int flags) {
        m_name = sname;

        // store the value according to its type; unknown types are kept as strings
        if (itype == PT_TYPE_STRING) {
            m_sval = svalue;
        } else if (itype == PT_TYPE_REAL) {
            m_fval = Double.parseDouble(svalue);
        } else if (itype == PT_TYPE_INT32) {
            m_ival = Integer.parseInt(svalue);
        } else {
            m_sval = svalue;
            itype = PT_TYPE_STRING;
        }
        m_type = itype;

        m_confidence = iconf;

        // mask out unused and compatibility only values that are no longer supported
        m_quality = iquality & PT_STATUS_MASK;
        m_locked = ilocked;
        m_security = isecurity;
        m_seconds = iseconds;
        m_nanoseconds = inanoseconds;
        m_flags = flags;

        m_listeners = new LinkedList();
    }

    /**
     * clear this point's information, setting it back to blank
     */
    public void clear() {
        // Besides blanking every field, this replaces the listener list, so all registered
        // listeners are dropped. Anyone holding the list from getListeners keeps the old one.
        m_name = null;
        m_type = PT_TYPE_INT32;
        m_ival = 0;
        m_sval = null;
        m_fval = 0;
        m_confidence = 0;
        m_quality = 0;
        m_locked = 0;
        m_security = 0;
        m_seconds = 0;
        m_nanoseconds = 0;
        m_flags = 0;
        m_userdata = null;
        m_listeners = new LinkedList();
    }

    /**
     * copy the information from a source point to this point
     * 
     * 
     * @param src the source point to copy from.
     */
    public void copy(DataHubPoint src) {
        // m_sval and m_userdata are shared references after the copy. The listener list is not
        // copied, so this point keeps its own listeners. Quality is masked again even though every
        // setter here already stores only masked bits.
        m_name = src.m_name;
        m_type = src.m_type;
        m_ival = src.m_ival;
        m_sval = src.m_sval;
        m_fval = src.m_fval;
        m_confidence = src.m_confidence;
        m_quality = src.m_quality & PT_STATUS_MASK;
        m_locked = src.m_locked;
        m_security = src.m_security;
        m_seconds = src.m_seconds;
        m_nanoseconds = src.m_nanoseconds;
        m_flags = src.m_flags;
        m_userdata = src.m_userdata;
    }

    /**
     * set value non-value information associated with this point
     * 
     * 
     * @param iconf the point confidence
     * @param iquality  the point quality (see DataHubPoint.PT_QUALITY_MASK, PT_QUALITY_BAD, PT_QUALITY_UNCERTAIN, PT_QUALITY_GOOD, PT_QUALITY_CONFIG_ERROR, PT_QUALITY_NOT_CONNECTED, PT_QUALITY_DEVICE_FAILURE, PT_QUALITY_SENSOR_FAILURE, PT_QUALITY_LAST_KNOWN, PT_QUALITY_COMM_FAILURE, PT_QUALITY_OUT_OF_SERVICE, PT_QUALITY_LAST_USABLE, PT_QUALITY_SENSOR_CAL, PT_QUALITY_EGU_EXCEEDED, PT_QUALITY_SUB_NORMAL, PT_QUALITY_LOCAL_OVERRIDE)
     * @param isecurity the point security
     * @param ilocked the point locked value
     * @param iseconds the unix-style timestamp of the value in seconds
     * @param inanoseconds the nanoseconds portion of the value timestamp
     * @param flags the point flags
     */
    public void setInfo(int iconf, int iquality,
            int isecurity, int ilocked,
            int iseconds, int inanoseconds, int flags) {
        m_confidence = iconf;

        // mask out unused and compatibility only values that are no longer supported
        m_quality = iquality & PT_STATUS_MASK;
        m_locked = ilocked;
        m_security = isecurity;
        m_seconds = iseconds;
        m_nanoseconds = inanoseconds;
        m_flags = flags;
    }

    /**
     * set the point value information to match another point
     * 
     * 
     * @param point the point to copy the value information from.
     */
    public void setInfo(DataHubPoint point) {
        // Copies everything except name, type, value and userdata, so a point takes another's
        // status and timestamp while keeping its own value.
        m_confidence = point.m_confidence;
        m_locked = point.m_locked;
        m_nanoseconds = point.m_nanoseconds;

        // mask out unused and compatibility only values that are no longer supported
        m_quality = point.m_quality & PT_STATUS_MASK;
        m_seconds = point.m_seconds;
        m_security = point.m_security;
        m_flags = point.m_flags;
    }

    /**
     * get the point's value as a string
     * 
     * 
     * @return the value formatted as a string.
     */
    public String getStringValue() {
        // Only the slot matching m_type is read, since the other slots may hold stale values from
        // earlier sets. A STRING point whose string was never set returns null. INT32, VOID and
        // any other type fall through to the integer slot.
        switch (m_type) {
            case PT_TYPE_STRING:
                return m_sval;
            case PT_TYPE_REAL:
                return Double.toString(m_fval);
            default:
                break;
        }
        return Integer.toString(m_ival);
    }

    /**
     * get the point's value as a double value
     * 
     * 
     * @return the value as a double
     */
    public double getDoubleValue() {
        switch (m_type) {
            case PT_TYPE_STRING:
                double value;
                try {
                    // Unparseable or null text yields NaN rather than an exception, unlike
                    // getIntValue.
                    value = Double.parseDouble(m_sval);
                } catch (Exception e) {
                    value = Double.NaN;
                }
                return value;
            case PT_TYPE_REAL:
                return m_fval;
            default:
                break;
        }
        return m_ival;
    }

    /**
     * get the point value as a 32-bit integer
     * 
     * 
     * @return the value as an integer
     */
    public int getIntValue() {
        switch (m_type) {
            case PT_TYPE_STRING:
                // Not guarded: non-integer text such as "1.5", or null, throws
                // NumberFormatException to the caller.
                return Integer.parseInt(m_sval);
            case PT_TYPE_REAL:
                // The cast truncates toward zero (-2.7 gives -2), maps NaN to 0 and clamps
                // out-of-range values to Integer.MIN_VALUE or Integer.MAX_VALUE.
                return (int) m_fval;
            default:
                break;
        }
        return m_ival;
    }

    /**
     * set the point value from a string. If the type is unknown, the value
     * is set as a string value. If the value cannot be parsed as the
     * specified type, the stored values are reset ("" and zero).
     * 
     * 
     * @param value the value formatted as a string.
     * @param type the type for the value
     */
    public void setValueFromString(String value, int type) {
        try {
            // m_type is assigned before parsing, so a failed parse keeps the requested type with
            // reset values. ("abc", PT_TYPE_REAL) ends as REAL 0.0, with all three slots cleared.
            m_type = type;
            if (type == PT_TYPE_STRING) {
                m_sval = value;
            } else if (type == PT_TYPE_REAL) {
                m_fval = Double.parseDouble(value);
            } else if (type == PT_TYPE_INT32) {
                m_ival = Integer.parseInt(value);
            } else {
                m_sval = value;
                m_type = PT_TYPE_STRING;
            }
        } catch (Exception e) {
            m_sval = "";
            m_ival = 0;
            m_fval = 0;
        }
    }

    /**
     * set the point value from a string. First attempts to set it as an
     * integer, then as a real. If neither succeed, then it set as a string value.
     * 
     * 
     * @param value the value formatted as a string.
     */
    public void setValueFromString(String value) {
        try {
            // Each attempt sets m_type before parsing, so the type always matches the branch that
            // succeeds. "12" becomes INT32. "12.5", "1e3", "NaN" and "2147483648" (too large for
            // int) become REAL. "abc" or null become STRING.
            m_type = PT_TYPE_INT32;
            m_ival = Integer.parseInt(value);
        } catch (Exception e) {
            try {
                m_type = PT_TYPE_REAL;
                m_fval = Double.parseDouble(value);
            } catch (Exception e2) {
                m_type = PT_TYPE_STRING;
                m_sval = value;
            }
        }
    }

    /**
     * set the value of the time stamp associated with the point
     * 
     * 
     * @param seconds The seconds value for the timestamp
     * @param nanoseconds The nanoseconds value for the timestamp.
     */
    public void setTimeStamp(int seconds, int nanoseconds) {
        m_seconds = seconds;
        m_nanoseconds = nanoseconds;
    }

    /**
     * set the timestamp for this point from a Java Date object
     * 
     * @param datetime The Java date object
     */
    public void setTimeStamp(Date datetime) {
        // Splits epoch milliseconds into whole seconds and the remainder in nanoseconds, so 1500
        // ms gives 1 s and 500,000,000 ns. Before 1970 both parts are negative: -1500 ms gives -1
        // s and -500,000,000 ns.
        long unixms = datetime.getTime();

        setTimeStamp((int) (unixms / 1000), (int) (1000000 * (unixms % 1000)));
    }

    /**
     * set the timestamp for this point to the current date and time
     */
    public void setTimeStamp() {
        setTimeStamp(new Date());
    }

    /**
     * get the point value timestamp as a date/time string
     * 
     * 
     * @return the timestamp in date/time string format.
     */
    public String getDateString() {

        String date = "none";

        // An all-zero timestamp means none is set; clear() produces it.
        if (m_seconds == 0 && m_nanoseconds == 0) {
            return date;
        }
        // The 1000L literal makes the multiplication long, so seconds beyond about 24 days do not
        // overflow int.
        long mtime = m_seconds * 1000L;
        mtime += m_nanoseconds / 1000000L;

        Date d = new Date(mtime);

        // get milliseconds (and pad to always be 3 digits)
        String millis;
        // Prefixing "000" and keeping the last three characters pads the milliseconds: 5,000,000
        // ns gives "0005", then "005".
        millis = "000" + (m_nanoseconds / 1000000);
        date = d.toString();

        // remove parts of the date string that are not required
        date = date.substring(4, 19) + "." + millis.substring(millis.length() - 3, millis.length());

        return date;
    }

    /**
     * get point quality as a text string
     * 
     * 
     * @return the quality converted as a string
     */
    public String getQualityString() {
        String str;

        // Only the two limit bits are ignored. The remaining six bits must match a listed code
        // exactly, so values like 0x20 or 0x80 report "Unknown".
        switch (m_quality & DataHubPoint.PT_STATUS_MASK) {
            case DataHubPoint.PT_QUALITY_BAD:
                str = "Bad";
                break;
            case DataHubPoint.PT_QUALITY_UNCERTAIN:
                str = "Uncertain";
                break;
            case DataHubPoint.PT_QUALITY_GOOD:
                str = "Good";
                break;
            case DataHubPoint.PT_QUALITY_CONFIG_ERROR:
                str = "Config error";
                break;
            case DataHubPoint.PT_QUALITY_NOT_CONNECTED:
                str = "Not connected";
                break;
            case DataHubPoint.PT_QUALITY_DEVICE_FAILURE:
                str = "Device failure";
                break;
            case DataHubPoint.PT_QUALITY_SENSOR_FAILURE:
                str = "Sensor failure";
                break;
            case DataHubPoint.PT_QUALITY_LAST_KNOWN:
                str = "Last known";
                break;
            case DataHubPoint.PT_QUALITY_COMM_FAILURE:
                str = "Comm failure";
                break;
            case DataHubPoint.PT_QUALITY_OUT_OF_SERVICE:
                str = "Out of service";
                break;
            case DataHubPoint.PT_QUALITY_LAST_USABLE:
                str = "Last usable";
                break;
            case DataHubPoint.PT_QUALITY_SENSOR_CAL:
                str = "Sensor calibration";
                break;
            case DataHubPoint.PT_QUALITY_EGU_EXCEEDED:
                str = "EGU exceeded";
                break;
            case DataHubPoint.PT_QUALITY_SUB_NORMAL:
                str = "Subnormal";
                break;
            case DataHubPoint.PT_QUALITY_LOCAL_OVERRIDE:
                str = "Local override";
                break;
            default:
                str = "Unknown";
                break;
        }
        return str;
    }
    // this defines the type of information contained in the value
    public static final int PT_TYPE_STRING = 0;
    public static final int PT_TYPE_REAL = 1;
    public static final int PT_TYPE_INT32 = 2;
    /**
     * PT_TYPE_VOID has no value slot of its own: the getters treat it like INT32, and the parsing
     * setters never produce it.
     */
    public static final int PT_TYPE_VOID = 3;

    // the defines for the quality values
    public static final int PT_QUALITY_MASK = 0xC0;
    /**
     * Bits 6-7 (PT_QUALITY_MASK) hold the major quality, bits 2-5 the substatus and bits 0-1 the
     * limit. Every setter here clears the limit bits.
     */
    public static final int PT_STATUS_MASK = 0xFC;
    public static final int PT_LIMIT_MASK = 0x03;
    public static final int PT_QUALITY_BAD = 0x00;
    public static final int PT_QUALITY_UNCERTAIN = 0x40;
    public static final int PT_QUALITY_GOOD = 0xC0;
    public static final int PT_QUALITY_CONFIG_ERROR = 0x04;
    public static final int PT_QUALITY_NOT_CONNECTED = 0x08;
    public static final int PT_QUALITY_DEVICE_FAILURE = 0x0C;
    public static final int PT_QUALITY_SENSOR_FAILURE = 0x10;
    public static final int PT_QUALITY_LAST_KNOWN = 0x14;
    public static final int PT_QUALITY_COMM_FAILURE = 0x18;
    public static final int PT_QUALITY_OUT_OF_SERVICE = 0x1C;
    /**
     * Combined codes add a substatus to a major quality: LAST_USABLE is 0x44, SENSOR_CAL 0x50,
     * EGU_EXCEEDED 0x54, SUB_NORMAL 0x58 and LOCAL_OVERRIDE 0xD8.
     */
    public static final int PT_QUALITY_LAST_USABLE = PT_QUALITY_UNCERTAIN + PT_QUALITY_CONFIG_ERROR;
    public static final int PT_QUALITY_SENSOR_CAL = PT_QUALITY_UNCERTAIN + PT_QUALITY_SENSOR_FAILURE;
    public static final int PT_QUALITY_EGU_EXCEEDED = PT_QUALITY_UNCERTAIN + PT_QUALITY_LAST_KNOWN;
    public static final int PT_QUALITY_SUB_NORMAL = PT_QUALITY_UNCERTAIN + PT_QUALITY_COMM_FAILURE;
    public static final int PT_QUALITY_LOCAL_OVERRIDE = PT_QUALITY_GOOD + PT_QUALITY_COMM_FAILURE;

    /**
     * remove the domain prefix (everything up to the first ':') from the name
     * 
     * 
     * @param pointname the point name to remove the prefix from
     * @return the point name without the domain prefix.
     */
    public static String unqualifyName(String pointname) {
        // Only the text up to the first ':' is removed, so "a:b:c" gives "b:c". A name without ':'
        // is returned unchanged, and null throws NullPointerException.
        int indx = pointname.indexOf(':');

        if (indx != -1) {
            pointname = pointname.substring(indx + 1);
        }

        return pointname;
    }

    /**
     * qualify the name by putting a prefix on the name
     * 
     * 
     * @param domainname the domain prefix name
     * @param pointname the point name to qualify
     * @return the qualified point name
     */
    public static String qualifyName(String domainname, String pointname) {
        // An existing prefix is replaced, not nested: ("d", "x:y") gives "d:y".
        return domainname + ":" + unqualifyName(pointname);
    }

    // ===============================================================================
    //     Set methods
    // ===============================================================================
    public void setName(String name) {
        m_name = name;
    }

    public void setName(String sdomain, String sname) {
        // Unlike qualifyName, an existing prefix in sname is kept: ("d", "x:y") gives "d:x:y".
        m_name = sdomain + ":" + sname;
    }

    public void setConfidence(int confidence) {
        m_confidence = confidence;
    }

    public void setQuality(int quality) {
        // Same mask as setInfo, so 0xC3 is stored as 0xC0.
        m_quality = quality & PT_STATUS_MASK;
    }

    public void setLocked(int locked) {
        m_locked = locked;
    }

    public void setSecurity(int security) {
        m_security = security;
    }

    public void setFlags(int flags) {
        m_flags = flags;
    }

    public void setValue(int value) {
        m_type = PT_TYPE_INT32;
        m_ival = value;
    }

    /**
     * All three value slots are copied along with the type, so even the inactive slots match the
     * source. Quality, timestamp and name are untouched.
     */
    public void setValue(DataHubPoint point) {
        m_sval = point.m_sval;
        m_ival = point.m_ival;
        m_fval = point.m_fval;
        m_type = point.m_type;
    }

    public void setValue(double value) {
        m_type = PT_TYPE_REAL;
        m_fval = value;
    }

    public void setValue(String value) {
        m_type = PT_TYPE_STRING;
        m_sval = value;
    }

    public void setUserdata(Object value) {
        m_userdata = value;
    }
    
    
    // ===============================================================================
    //     Get methods
    // ===============================================================================
    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    public int getConfidence() {
        return m_confidence;
    }

    public int getQuality() {
        return m_quality;
    }

    public int getLocked() {
        return m_locked;
    }

    public int getSecurity() {
        return m_security;
    }

    public int getSeconds() {
        return m_seconds;
    }

    public int getNanoseconds() {
        return m_nanoseconds;
    }

    public int getFlags() {
        return m_flags;
    }

    public Object getUserdata() {
        return m_userdata;
    }

    /**
     * Returns the live list, not a copy. Callers iterating it should hold its lock, as addListener
     * and removeListener do.
     */
    public LinkedList getListeners() {
        return m_listeners;
    }

    private LinkedList m_listeners;

    /**
     * add a datahub listener to this point's listeners list
     * 
     * 
     * @param listener the datahub listener to add.
     */
    public void addListener(DataHubListener listener) {
        // Locks the list itself. A listener already present (by equals) is not added again, so
        // each listener is held at most once.
        synchronized (m_listeners) {
            if (!m_listeners.contains(listener)) {
                m_listeners.add(listener);
            }
        }
    }

    /**
     * remove a datahub listener from this point's listeners list.
     * 
     * 
     * @param listener the datahub listener to remove.
     */
    public void removeListener(DataHubListener listener) {
        synchronized (m_listeners) {
            if (m_listeners.contains(listener)) {
                m_listeners.remove(listener);
            }
        }
    }
    private String m_name;
    private int m_type;
    private String m_sval;
    private int m_ival;
    private double m_fval;
    private int m_confidence;
    private int m_quality;
    private int m_locked;
    private int m_security;
    private int m_seconds;
    private int m_nanoseconds;
    private int m_flags;
    private Object m_userdata;
}
