package timeseries;

/**
 * One step of an RLS fit: the model coefficients w, the error covariance P and the regression
 * vector u. The arrays are copied in and out, since RLS goes on changing its own.
 */
public class NodeRls
{
	private final double[] w;
	private final double[][] P;
	private final double[] u;

	public NodeRls(double[] w, double[][] P, double[] u)
	{
		this.w = w.clone();
		this.P = copy(P);
		this.u = u.clone();
	}

	public double[] getW()
	{
		return w.clone();
	}

	public double[][] getP()
	{
		return copy(P);
	}

	public double[] getU()
	{
		return u.clone();
	}

	private static double[][] copy(double[][] m)
	{
		double[][] c = new double[m.length][];
		for (int i = 0; i < m.length; i++)
			c[i] = m[i].clone();
		return c;
	}
}
