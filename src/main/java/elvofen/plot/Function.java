package elvofen.plot;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * One mathematical function (or a similar 2<i>D</i> data set) to plot within
 * a domain.<br>
 * <br>
 * A {@code Function} simply adds points as they are generated; if you need to
 * draw a boundary, define a drawing boundary large enough to encompass all the
 * points you might ever want to add.
 */
public class Function implements Serializable {
	/**
	 * Creates a function to draw on a graph.
	 * 
	 * @param description
	 *            A label to be displayed in the visible rendering.
	 */
	public Function(String description) {
		// A null description is stored as an empty string, so toString never returns null.
		DESCRIPTION = (description == null) ? "" : description;
	}

	/**
	 * Adds a point to the function. A {@code Function} can maintain as many
	 * points as the host system can support. A point with an existing
	 * {@code x} value replaces the previous one. This implementation will make
	 * no attempt to determine the maximum domain of the function; computed
	 * fields may have to use other methods to keep track of the largest values
	 * encountered.
	 * 
	 * @param x
	 *            A value on the function's horizontal axis.
	 * @param y
	 *            A value on the function's vertical axis.
	 */
	public final void addPoint(BigDecimal x, BigDecimal y) {
		// We are doing nothing except throw an IAE if x == null!
		if (x == null) {
			// TreeMap keys use natural ordering and cannot be null. A null y is accepted, but at
			// the highest x it makes getLastY return null.
			throw new IllegalArgumentException();
		}
		// Every change and multi-step read of the map locks on the map itself.
		synchronized (map) {
			// Ignoring the previous value.
			map.put(x, y);
		}
	}

	/**
	 * This call should be accurate <i>assuming</i> there are no concurrent
	 * calls to the {@code addPoint} method.
	 * 
	 * @return The number of points in this function.
	 */
	public final int length() {
		// Reads the size without taking the lock.
		return map.size();
	}

	/**
	 * Deletes the point with the lowest {@code x} value in the
	 * {@code Function}. This provides a way to reduce memory usage for large
	 * collections.
	 */
	public final void removeOne() {
		synchronized (map) {
			// Throws NoSuchElementException when there are no points.
			map.remove(map.firstKey());
		}
	}

	/**
	 * Causes the {@code y} value at the highest {@code x} to be continued out
	 * to the specified {@code xval}. In essence, this gives a line a constant
	 * value over time, extending it if necessary. This is useful if a function
	 * has only a few, slowly changing values.
	 * 
	 * @param xval
	 *            A value along the horizontal or {@code x} axis.
	 */
	public final void extendLast(BigDecimal xval) {
		BigDecimal yval;
		// getLastY locks on the same map; monitors are reentrant, so reading and replacing the
		// last point happen as one step. Nothing happens when the map is empty or the last y is
		// null.
		synchronized (map) {
			// The last point is moved to xval, but only if the length is 2 or
			// greater; a single point is kept and a new one added.
			if ((yval = getLastY()) != null) {
				if (map.size() > 1) {
					// Points (1,a),(3,b) with xval 5 become (1,a),(5,b). If xval is at or below
					// another key, that point is replaced or a new point is inserted lower down.
					map.remove(map.lastKey());
				}
				map.put(xval, yval);
			}
		}
	}

	/**
	 * Gives the lowest {@code x} value in the {@code Function}s domain, even if
	 * more recently-added {@code x} values are greater. Because many of these
	 * data structures are time series data, the lowest {@code x} value in the
	 * domain will usually be the first {@code x} value added to the
	 * {@code Function}.
	 * 
	 * @return The lowest independent variable in the {@code Function}'s domain,
	 *         or {@code null} if there is none.
	 */
	public final BigDecimal getFirstX() {
		BigDecimal result = null;
		synchronized (map) {
			// The size check avoids the NoSuchElementException that firstKey throws on an empty
			// map.
			if (map.size() >= 1) {
				result = map.firstKey();
			}
		}
		return result;
	}

	/**
	 * Gives the {@code y} value at the highest {@code x} value in the
	 * {@code Function}, as opposed to its highest {@code y} value.
	 * 
	 * @return The dependent variable at the largest independent variable, or
	 *         {@code null} if there is none.
	 */
	public final BigDecimal getLastY() {
		BigDecimal result = null;
		synchronized (map) {
			if (map.size() >= 1) {
				result = map.get(map.lastKey());
			}
		}
		return result;
	}

	/**
	 * Gives the highest {@code x} value in the {@code Function}s domain, even
	 * if the last {@code x} value added is lesser. This method is named to
	 * contrast it with {@link #getFirstX()} above.
	 * 
	 * @return The largest independent variable in the {@code Function}s domain,
	 *         or {@code null} if there is none.
	 */
	public final BigDecimal getLastX() {
		BigDecimal result = null;
		synchronized (map) {
			if (map.size() >= 1) {
				result = map.lastKey();
			}
		}
		return result;
	}

	/**
	 * Returns a {@code FunctionInstance} from this {@code Function} that is
	 * limited to a {@code GraphDomain} and drawn with a chart style. The
	 * instance holds copies of the points.
	 * 
	 * @param domain
	 *            The domain to limit the points to. If {@code FROM} or
	 *            {@code UNTIL} is {@code null} that side is unbounded.
	 * @param style
	 *            The style determining the chart type.
	 */
	final FunctionInstance getInstance(GraphDomain domain, ChartStyle style) {
		BigDecimal from = domain.FROM, until = domain.UNTIL;
		if (from != null) {
			// subMap throws IllegalArgumentException if FROM is greater than UNTIL.
			if (until != null) {
				// The from key is included, the until key is not.
				return getInstance(map.subMap(from, until), style);
			}
			// Only this is not-null.
			return getInstance(map.tailMap(from), style);
		}

		if (until != null) {
			// There is no lower limit.
			return getInstance(map.headMap(until), style);
		}
		// With both bounds null, every point is copied.
		return getInstance(map, style);
	}

	/**
	 * Copies the points of a view of this {@code Function} into a new instance.
	 * 
	 * @param submap
	 *            A view of this {@code Function}'s points.
	 * @return The instance created by the style's chart type.
	 */
	private FunctionInstance getInstance(SortedMap<BigDecimal, BigDecimal> submap, ChartStyle style) {
		BigDecimal[] x, y;
		Collection<BigDecimal> arguments = submap.keySet(), values = submap.values();
		// The views are backed by the map, so size and copies are taken under its lock; otherwise
		// a concurrent addPoint could leave x and y mismatched.
		synchronized (map) {
			int size = submap.size();
			x = new BigDecimal[size];
			y = new BigDecimal[size];
			arguments.toArray(x);
			values.toArray(y);
		}
		// The style's chart type decides which instance class draws the copied points.
		return style.getType().getInstance(DESCRIPTION, x, y, style);
	}

	/**
	 * Returns the description of a {@code Function}.
	 */
	@Override
	public String toString() {
		return DESCRIPTION;
	}

	/**
	 * The function's label, primarily for a GUI.
	 */
	private final String DESCRIPTION;
	/**
	 * The function's values in a {@code SortedMap} for fast reading.
	 */
	private final SortedMap<BigDecimal, BigDecimal> map = new TreeMap<BigDecimal, BigDecimal>();
}
