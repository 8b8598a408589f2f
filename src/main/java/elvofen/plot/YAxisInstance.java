package elvofen.plot;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

/** Implementation details for <code>YAxis</code>.
  * @see YAxis */
final class YAxisInstance
    extends AxisInstance
{
    //CONSTRUCTORS
    /** Constructor to set the parent, minimum, maximum, and length. */
    YAxisInstance(YAxis parent, BigDecimal min, BigDecimal max, int length)
    {
        super(parent, min, max, -length);
    }
    
    //METHODS (Abstract Override)
    /** Render the main axis, and additionally the zero axis if necessary. */
    @Override
    Shape[] renderAxis(double fX)
    {
        //Initialize the y end points
        final double fMin= MIN.divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue();
        final double fMax= MAX.divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue();
        //Render the main axis
        final Line2D axisLine= new Line2D.Double(fX, fMin, fX, fMax);
        //Nothing more to render when ZERO is zero
        if(0 == ZERO.signum()) return new Shape[]{axisLine};
        //Render the zero axis
        final double fZero= ZERO.divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue();
        // This is a signed span: with fZero = -2 and fMax = 10 it is 12. Its sign also sets which
        // side each zigzag point swings to.
        final double fZeroDelta= ((-1 == ZERO.signum()) ? fMax : fMin) - fZero;
        // The main axis plus eight segments of the zero-axis path.
        final Shape[] render= new Shape[9];
        double fXPoint, fYPoint= fZero;
        render[0]= axisLine;
        //Straight runs at both ends with a zigzag break in between, spanning from zero to the nearer axis end
        render[1]= new Line2D.Double(fX, fYPoint, fX, (fYPoint+= fZeroDelta * (0.5f - 0.174f)));
        // The x offsets scale with fZeroDelta, so the break widens as zero sits farther from the
        // axis end.
        render[2]= new Line2D.Double(fX, fYPoint, (fXPoint= fX - fZeroDelta / 6), (fYPoint+= fZeroDelta / 35));
        render[3]= new Line2D.Double(fXPoint, fYPoint, (fXPoint= fX + fZeroDelta / 4.5f), (fYPoint+= fZeroDelta / 16));
        render[4]= new Line2D.Double(fXPoint, fYPoint, (fXPoint= fX - fZeroDelta / 3.5f), (fYPoint+= fZeroDelta / 12));
        render[5]= new Line2D.Double(fXPoint, fYPoint, (fXPoint= fX + fZeroDelta / 4.5f), (fYPoint+= fZeroDelta / 12));
        render[6]= new Line2D.Double(fXPoint, fYPoint, (fXPoint= fX - fZeroDelta / 6), (fYPoint+= fZeroDelta / 16));
        render[7]= new Line2D.Double(fXPoint, fYPoint, (fXPoint= fX), (fYPoint+= fZeroDelta / 35));
        render[8]= new Line2D.Double(fX, fYPoint, fX, (fYPoint+= fZeroDelta * (0.5f - 0.174f)));
        return render;
    }
    /** Render the nails at the given index values along the y-axis. */
    @Override
    void renderIndex(ArrayList<BigDecimal> indexValues, Shape[] nailRender, double[] labelX, double[] labelY, double fX, double fNailLength)
    {
        //Prepare variables used in iteration
        double fY, fHalfNail= fNailLength / 2;
        //Assign iterator from end to beginning
        int int_i= nailRender.length;
        //Assert sanity
        assert (int_i == indexValues.size() && int_i == labelX.length && int_i == labelY.length);
        //Nail the y-axis values
        while(0 <= --int_i) {
            // DECIMAL32 rounds to 7 significant digits before conversion to double.
            fY= indexValues.get(int_i).divide(GRAPHICS_SCALAR, MathContext.DECIMAL32).doubleValue();
            nailRender[int_i]= new Line2D.Double(fX - fHalfNail, fY, fX + fHalfNail, fY);
            labelX[int_i]= fX;
            labelY[int_i]= fY;
        }
    }
}
