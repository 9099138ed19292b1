package util;

/** 
 The class <code>Statistics</code> computes statistics of a data set.<br> 
 The <i>SSE</i> of the residuals is computed.<br> 
 The <i>correlation</i> is computed.<br> 
  
*/
public class Statistics
{
	/**The <i>sum of squares due to error</i> (SSE), the sum of the squared residuals.
	 */
	private double dSSE;
	
	/**
	 * Initiate.
	 */
	public Statistics()	
	{
		dSSE = 0;
	}
	/**
	 * Initiates the <i>SSE</i> with the given value.
	 * 
	 * @param  sse.The initial <i>SSE</i>.
	 */
	public Statistics(final double sse)
	{
		dSSE = sse;
	}
	
	
	/** Get the <code>SSE</code>.<br>
	 * 
	 */
	public double getSSE()
	{
		return dSSE;
	}
	/** Set the <code>SSE</code>.<br>
	 * 
	 */
	public void setSSE(double sse)
	{
		dSSE = sse;
	}
	
	/** Clear the <code>SSE</code>.<br>
	 * 
	 * The <i>SSE</i> is set to 0.
	 */
	public void clear()
	{
		dSSE = 0;
	}	
	
	/** 
	 * Adds the squared residual of one observation to the <code>SSE</code>.
	 * @param  dObservation.The <i>observed value</i>.
	 * @param  dEstimation.The <i>estimated value</i>.
	 */
	public void evaluate(double dObservation, double dEstimation)
	{
		double dResidual = dObservation - dEstimation;
		// E.g. observation 5 and estimate 3 add 4.
		dSSE += dResidual * dResidual;
	}


	
	/** 
	 * Computes the correlation coefficient of two variables.<br>
	 * The correlation is a measure of the "strength" of the relationship between two variables.      
	 * @param  x.the <i>first variable</i>.
	 * @param  y.the <i>second variable</i>.
       * @return correlation.
	 */
	public static double correlation(final double[] x, final double[] y)
	{
		  double dCorrelation = 0.0;
		  double Mx = 0.0;
		  double My = 0.0;
		  double x_temp = 0.0;
		  double y_temp = 0.0;
		  double x2_sum = 0.0;
		  double y2_sum = 0.0;
	
		  final int N = x.length;
		  // Checked only when assertions are enabled; a longer y is ignored and a shorter one
		  // throws.
		  assert N == y.length;
	
		  for(int i = 0; i < N; i ++) Mx += x[i];
		  Mx /= N;
		  for(int i = 0; i < N; i ++) My += y[i];
		  My /= N;
	
		  for(int i = 0; i < N; i ++)
		  {
		     x_temp = x[i] - Mx;
		     y_temp = y[i] - My;
		     dCorrelation += x_temp * y_temp;
		     x2_sum += x_temp * x_temp;
		     y2_sum += y_temp * y_temp;
		  }
		  // Pearson coefficient in -1 to 1, e.g. x = {1,2,3} with y = {2,4,6} gives 1. Empty input
		  // or a constant variable gives NaN from 0/0.
		  dCorrelation /= Math.sqrt(x2_sum * y2_sum);
	
		  return dCorrelation;
	   }	

}
