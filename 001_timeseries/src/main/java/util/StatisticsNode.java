/*
 * Holds a single residual value, which callers read and replace through a getter and setter.
 */
package util;

public class StatisticsNode
{
	private double dRes;

	public StatisticsNode(final double sse,double res)
	{
		dRes = res;
	}

	public double getResidual()
	{
		return dRes;
	}
	public void setResidual(final double residual)
	{
		dRes = residual;
	}

}
