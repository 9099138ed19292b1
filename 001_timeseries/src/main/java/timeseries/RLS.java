package timeseries;

import java.util.GregorianCalendar;
import java.util.Vector;

import util.Datetime;
import util.Statistics;

/**
 * 
 * RLS is the implementation of Recursive Least Squares method for calculating Residual Life.
 * RLS is derived from the abstract base class called CalcBase.
 */
public class RLS extends CalcBase
{
	public static final short id = 1;
    public static String name = "RLS";
    
	protected static final double LAMBDA_DEFAULT = 0.8; // forgetting factor 
	protected static final int M_DEFAULT = 1; // order of the model (size of w)
	protected static final double W_INIT_DEFAULT = -1.0; // initial value of w coefficients	
	protected static final double INTERCEPT_DEFAULT = 100;
	/**
	 * A fitted output below this ends fitting. Prediction stops once the output comes within it of
	 * the target.
	 */
	protected static final double EPSILON = 0.50; // threshold for determining the end of print cartidge life
	protected static final int MAX_RECURSIONS = 1000; // upper bound of the day index during prediction step

	// Recursive Least Squares Estimation (RLS)
	protected double dLambda; // forgetting factor 
	protected double[] w;	  // model coefficients		
	protected double[][] P;   // error estimation covariance 
	protected int M;          // order of the model (size of w array)
	protected double[] u;     // model regression vector
	protected GregorianCalendar dStart; // the Calendar day when model fitting started (first day of the toner history)	
	protected double dIntercept; // the model intercept which in this case is set equal to the first value in the toner history
	protected NodeRls rlsNodeEstimation; // node with the estimation info
	protected Statistics stat;
	
	public double[] getW() {
		return w;
	}
	
	public void setW(double[] w) {
		this.w = w;
	}
	
	public Statistics getStatistics() {
		return stat;
	}
	
	// use default parameters: M_DEFAULT, W_INIT_DEFAULT, LAMBDA_DEFAULT
	// use stat = null
	public RLS(CalcData calcData)
	{
		this(calcData, null);
	}
	
	// use default parameters: M_DEFAULT, W_INIT_DEFAULT, LAMBDA_DEFAULT
	public RLS(CalcData calcData, Statistics stat)
	{
		this(calcData.getValues(), calcData.getDays(), calcData.getHolidays(), stat);
	}
	
	// use default parameters: M_DEFAULT, W_INIT_DEFAULT, LAMBDA_DEFAULT
	public RLS(double[] values, GregorianCalendar[] days, GregorianCalendar[] holidays, Statistics stat)
	{
		this(M_DEFAULT, W_INIT_DEFAULT, LAMBDA_DEFAULT, values, days, holidays, stat);
	}
	
	public RLS(int nPredictorOrder, double w_init, double dForgettingFactor, 
			double[] values, GregorianCalendar[] days, GregorianCalendar[] holidays, Statistics stat)
	{	
		super(name, RLS.id);
		M = nPredictorOrder;
		w = new double[M];
		for (int i = 0; i < M; i++)
			w[i] = w_init;
		dLambda = dForgettingFactor;
		dIntercept = INTERCEPT_DEFAULT;
		u = null;
		P = null;
		this.stat = stat;
		init(values, days, holidays);
	}
	
	/**
	 * w_init becomes w itself, so the caller's array changes as the model is fitted.
	 */
	public RLS(double[] w_init, double dForgettingFactor, 
			double[] values, GregorianCalendar[] days, GregorianCalendar[] holidays, Statistics stat)
	{	
		super(name, RLS.id);
		assert (w_init != null);
		w = w_init;
		M = w_init.length;
		dLambda = dForgettingFactor;
		dIntercept = INTERCEPT_DEFAULT;
		u = null;
		P = null;
		this.stat = stat;
		init(values, days, holidays);
	}
	
	private void init(double[] y, GregorianCalendar[] d, GregorianCalendar[] h)
	{
		assert (d != null) && (y != null) && (d.length == y.length);
		dStart = d[0];
		// Requires at least one observation; the first value becomes the intercept.
		dIntercept = y[0];
		int N = d.length; // number of observations
		double[] x = Datetime.convertDtoX(dStart, d, h);
		
		u = new double[M];
		P = new double[M][M];
		
		double dDelta = 0.0;
		assert (N == y.length);
		assert (M <= N);
		
		double dXMean = 0.0;
		double dXDev = 0.0;
		for (int i = 0; i < N; i++) {
			dXMean += x[i];
		}
		dXMean /= N;
		for (int i = 0; i < N; i++)
			dXDev += (x[i] - dXMean)*(x[i] - dXMean);
		dXDev /= N;
		
		// The initial covariance scales with the variance of the day indexes. For x = 0, 1, 2 the
		// variance is 2/3 and delta is about 67.7. The +1 keeps delta positive when all indexes
		// are equal.
		dDelta = 100.0*dXDev + 1.0;
		
		// initialize matrix P to a diagonal one 
		for (int i = 0; i < M; i++) 
			P[i][i] = dDelta;

		// initialize vector u to zeros
		for (int j = 0; j < M; j++) 
			u[j] = 0.0;

		// evaluate restores w, P and u from this node before each fit.
		rlsNodeEstimation = new NodeRls(w, P, u); // reset node info
		
		if (stat != null)
			stat.clear();
	}
	
	/**
	 * Runs one RLS step per observation. At the first output below EPSILON it stores 0 and stops,
	 * so later outputs stay 0.
	 */
	private double[] evaluate(double[] x, double[] y, Vector<NodeRls> rlsInfo) throws TSException
	{		
		assert ((x != null) && (y != null));
		int N = x.length; // number of observations
		double[] output = new double[N]; // initialize output
		assert (N == y.length);
		assert (M <= N);

		for (int i = 0; i < N; i++) 
		{			
			update_u(x[i]);

			output[i] = evaluateNext(y[i]);
			if (rlsInfo != null) 
				rlsInfo.add(new NodeRls(w, P, u));
			if (output[i] < EPSILON) {
				output[i] = 0.0;
				break; // do not go any further with prediction - the life of the toner is about to end
			}
		}
		return output;
	}
	
	// this algorithm assumes that x is equally spaced  
	protected void update_u(double x) throws TSException
	{
		if ((u != null) && (w != null) && (P != null)) { // perform the check that u is initialized
			// shift u with one position to the right
			double[] u_temp = new double[M - 1];
			for (int j = 0; j < M - 1; j++)
				u_temp[j] = u[j];
			for (int j = 1; j < M; j++)
				u[j] = u_temp[j - 1];
			u[0] = x;
		} 
		else { 
			throw new TSException("init() should be called first.");
		}
	}
	
    /**
     * Pi = u'P, Gamma = lambda + Pi·u, gain K = Pi/Gamma. Alpha is the error from the old w, and P
     * is updated from the old P through Pi. For M = 1, P = 1, u = 1, lambda 0.8: Gamma = 1.8, K ≈
     * 0.556, and P becomes about 0.556.
     */
    private double evaluateNext(double y) throws TSException
	{
		double dNum = 0.0;
		
		if ((u != null) && (w != null) && (P != null)) { // perform the check that u is initialized
			assert (M == u.length);
			double[] Pi = new double[M];
			double[] K = new double[M];

			for (int j = 0; j < M; j++)
			{
				Pi[j] = 0.0;
				for (int l = 0; l < M; l++)
					Pi[j] += u[l] * P[l][j];
			}

			double Gamma = dLambda;
			for (int j = 0; j < M; j++)
				Gamma += Pi[j] * u[j];

			for (int j = 0; j < M; j++)
				K[j] = Pi[j] / Gamma;

			double Alpha = y;
			for (int j = 0; j < M; j++)
				Alpha -= w[j] * u[j];

			for (int j = 0; j < M; j++)
				w[j] += Alpha * K[j];

			for (int j = 0; j < M; j++)
				for (int l = 0; l < M; l++)
					P[j][l] = (P[j][l] - K[j] * Pi[l]) / dLambda;

			for (int j = 0; j < M; j++) 
				dNum += w[j] * u[j];
			
			if (stat != null)
				stat.evaluate(y, dNum); // add the statistics
			
			// The intercept is added back, so outputs are on the original scale.
			return dNum + dIntercept; // return result
		}
		else {
			throw new TSException("init() should be called first.");
		}
	}

	// CalcBase evaluation method
	@Override
	protected Vector<Node> evaluate(double[] y, GregorianCalendar[] d, GregorianCalendar[] holidayDates, StringBuffer info)
	{
		// Indexes count from dStart fixed in init, not from the first day passed here.
		double[] x = Datetime.convertDtoX(dStart, d, holidayDates);
		if (info != null)
		{
			System.out.println("Dataset");
			for(int i = 0; i < y.length; i++)
				System.out.printf("y[%d] = %9.4f\n", (int)x[i], y[i]);
			info.append("\nDataset\n");
			for(int i = 0; i < y.length; i++)
				info.append(String.format("y[%d] = %9.4f\n", (int)x[i], y[i]));
			System.out.println("\n***** RLS algorithm *****");
			info.append("\n***** RLS algorithm *****");
		}
		
		if (info != null)
		{
			System.out.println("Model Identification:");
			info.append("\nModel Identification:\n");
		}
		
		assert (y.length == d.length);		
		GregorianCalendar startDay = d[d.length-1]; // let the predicted day timeline start from last update day
		
		// Shifting by the intercept makes the series start near 0, so depletion means reaching
		// -dIntercept. With an intercept of 100, values 100 and 80 become 0 and -20.
		double dTarget = -dIntercept; // the target (threshold) value 
		// shift the prediction axis with dIntercept (normally equal to the first value in the dataset)
		double[] y1 = new double[y.length];
		for (int j = 0; j < y.length; j++) 
			y1[j] = y[j] + dTarget;
		double dRes = 0.0;		
		
		Vector<Node> output = new Vector<Node>(x.length);		

		// estimate the model and save the estimation info for each step
		double[] eval;
		Vector<NodeRls> rlsInfo = new Vector<NodeRls>(); 
		try
		{
			 // reload the initial model
			w = rlsNodeEstimation.getW();
			// Every call fits from the initial model rather than from the previous result.
			P = rlsNodeEstimation.getP();
			u = rlsNodeEstimation.getU();
			eval = evaluate(x, y1, rlsInfo);
		}
		catch(TSException e)
		{
			// Callers must handle a null result.
			return null; // eventually exit
		}
		
		// fill in model evaluation info
		assert (eval.length == x.length);
		assert (M == getW().length);
		for (int i = 0; i < eval.length; i++) {
			output.add(new Node(eval[i], x[i], d[i]));
			if (info != null) {
				assert (rlsInfo != null);
				System.out.printf("y[%d] = %9.4f", (int)x[i], eval[i]);
				double[] w = rlsInfo.elementAt(i).getW(); // select the weights recorded at this step
				for (int j = 0; j < M; j++) 
					System.out.printf(";\tw[%d] = %9.4f", j, w[j]);
				System.out.println();
				info.append(String.format("y[%d] = %9.4f", (int)x[i], eval[i]));
				for (int j = 0; j < M; j++)
					info.append(String.format(";\tw[%d] = %9.4f", j, w[j]));
				info.append("\n");
			}
		}
		
		if (info != null) {
			System.out.println("Statistics:");
			// Correlation of day index against shifted value; the determination coefficient is
			// printed as a percentage.
			double prmcc = Statistics.correlation(x,y1);			
			if (stat != null)
				System.out.printf("SSE = %9.4f, Pearson product-moment correlation coefficient = %9.4f, Coefficient of determination = %9.4f",
						stat.getSSE(), prmcc, prmcc*prmcc*100.0); 
			else
				System.out.printf("Pearson product-moment correlation coefficient = %9.4f, Coefficient of determination = %9.4f",
						prmcc, prmcc*prmcc*100.0);
			System.out.println();

			if (stat != null)
				info.append(String.format("\nStatistics:\nSSE = %9.4f, Pearson product-moment correlation coefficient = %9.4f, Coefficient of determination = %9.4f\n",
						stat.getSSE(), prmcc, prmcc*prmcc*100.0));
			else
				info.append(String.format("\nStatistics:\nPearson product-moment correlation coefficient = %9.4f, Coefficient of determination = %9.4f\n",
						prmcc, prmcc*prmcc*100.0));
		}
		
		if (info != null) {
			System.out.println();
			System.out.println("Prediction:");
			info.append("\nPrediction:\n");
		}

		int days = 0;
		// A negative result, including the -1 for a zero weight sum, means no prediction.
		dRes = predictModel(dTarget);
		if (dRes >= 0.0) {
			// Working days from the last observation. For dRes = 20.7 and a last index of 9: 20 −
			// 10 + 2 = 12.
			days = (int) dRes - (int)(x[x.length-1] + 1) + 2;
			GregorianCalendar endDay = Datetime.workday(startDay, days, holidayDates);
			if (info != null) {
				System.out.printf("Model 1, Prediction method 1: toner will deplete on %s (in %d working days since last observation).", 
						Datetime.calendarToString(endDay), days); 
				info.append(String.format("Model 1, Prediction method 1: toner will deplete on %s (in %d working days since last observation).\n\n", 
						Datetime.calendarToString(endDay), days)); 
			}
		} else {
			if (info != null) {
				System.out.printf("Model 1, Prediction method 1: Prediction cannot be made.");
				info.append("Model 1, Prediction method 1: Prediction cannot be made.\n\n");
			}
		}

		if (info != null) {
			System.out.println();
			System.out.println();
		}
		
		// add predicted values
		double y_new = x[x.length - 1];
		double x_new = y_new;
		GregorianCalendar day = startDay;
		// Stops near the shifted target or at the index bound, whichever comes first.
		while ((y_new >= dTarget + EPSILON) && (x_new < MAX_RECURSIONS)) {
			x_new++;
			// Each predicted output is fed back as the next observation, so w and P keep updating.
			update_u(x_new);
			// Shifted scale without the intercept, so it is comparable with dTarget.
			y_new = getOutput();
			day = Datetime.workday(day, 1, holidayDates);
			
			double est;
			try {
				est = evaluateNext(y_new);
			} 
			catch (TSException e) {
				output.clear();
				return null; // eventually exit
			}
			if (est < 0.0) // eventually the estimation could become a very small negative number very close to zero
				est = 0.0;
			output.add(new Node(est, x_new, day));
			
			if (info != null) {
				System.out.printf("Prediction: y[%d] = %9.4f; %s:", (int)x_new, est, Datetime.calendarToString(day));
				System.out.println();
				info.append(String.format("Prediction: y[%d] = %9.4f; %s:\n", (int)x_new, est, Datetime.calendarToString(day)));
			}
		}
		// For x_new = 25 and a last index of 9: 25 − 1 − 10 + 2 = 16.
		days = (int) x_new - 1 - (int)(x[x.length-1] + 1) + 2;
		if (info != null) {
			System.out.printf("Model 1, Prediction method 2: toner will deplete on %s (in %d working days since last observation).",
				Datetime.calendarToString(day), days);
			info.append(String.format("Model 1, Prediction method 2: toner will deplete on %s (in %d working days since last observation).\n\n",
					Datetime.calendarToString(day), days));
			System.out.println();
			System.out.println();
		}
		return output;
	}

	// predict the model by solving the algebric equation to obtain x_t: Sum(j=0,M-1){w(j)*x_(m-j)} = dTarget;
	private double predictModel(double b)
	{
		int M = w.length;
		double dA = b;
		double dB = 0.0;
		
		for (int j = 1; j < M; j++) 
			dA += j * w[j];
		for (int j = 0; j < M; j++) 
			dB += w[j];
		
		if (dB != 0.0)
			return dA / dB;
		else
			return -1;
	}
	
	private double predictModel()
	{
		return predictModel(0.0);
	}
	
	/**
	 * Gives w·u without the intercept and without updating the model.
	 */
	private double getOutput() throws TSException
	{	
		double dOutput = 0.0;
		
		if ((u != null) && (w != null) && (P != null)) { // perform the check that u is initialized
			assert (u.length == w.length);
			assert (M == u.length);
			for (int j = 0; j < M; j++)
				dOutput += w[j] * u[j];
			return dOutput;
		}
		else {
			throw new TSException("init() should be called first.");
		}
	}
}
