/*
 * Turns fertilizer samples into a dose map and spreader settings. The constructor squares the
 * samples' bounding box and stores normalized x/y for each sample. Later calls interpolate a
 * weight at any point by inverse-distance weighting and convert it to a mixture weight. That
 * weight is then mapped to an opening percent along the mixture's calibration items, or to a
 * display color relative to the fertilizer's average.
 */
package dalrozo.agro.logic;

import android.graphics.Color;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.List;

import dalrozo.agro.dao.Fertilizer;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.dao.MixtureItem;
import dalrozo.agro.dao.Sample;

public class FertilizationHelper {
	protected GpsPointEx topLeft = new GpsPointEx();
	protected GpsPointEx bottomRight = new GpsPointEx();
	protected List<Sample> samples;
	protected List<MixtureItem> items;
	protected double fertilizerAverageWeight = 0.0;
	protected boolean cleanIgredient;
	protected double mixtureValue;
	
	public FertilizationHelper(Fertilizer fertilizer, Mixture mixture) {
		this(fertilizer, mixture, false);
	}
	
	public FertilizationHelper(Fertilizer fertilizer, Mixture mixture, boolean cleanIgredient) {
		this.cleanIgredient = cleanIgredient;
		mixtureValue = mixture.Value;
		samples = fertilizer.Samples;
		items = mixture.Items;
		this.fertilizerAverageWeight = fertilizer.AverageValue;
		init();
	}

	protected void init() {
		GpsHelper.getRectPosition(samples, topLeft, bottomRight);
		// Stretches the shorter side so both axes share one scale, so normalized coordinates run 0
		// to 1 along the longer side.
		if (topLeft.La - bottomRight.La > bottomRight.Lo - topLeft.Lo)
			bottomRight.Lo = topLeft.Lo + (topLeft.La - bottomRight.La);
		else
			topLeft.La = bottomRight.La + (bottomRight.Lo - topLeft.Lo);
		for(int i = 0; i < samples.size(); i++) {
			normalize(samples.get(i));
		}
	}

	protected double interpolateFertilizerWeightInPoint(GpsPointEx inPoint) {
		GpsPointEx point = new GpsPointEx(inPoint);
		normalize(point);
		double weight = 0.0;
		double result = 0.0;
		for(int i = 0; i < samples.size(); i++) {
			Sample sample  = samples.get(i);
			double distance = Math.sqrt(Math.pow(sample.x - point.x, 2) + Math.pow(sample.y - point.y, 2));
			// The weight is 1/d², and clamping the divisor to 1e-9 keeps a point on a sample
			// finite, where that sample's weight of 1e9 dominates. For example, values 100 at
			// d=0.1 and 200 at d=0.2 give weights 100 and 25, so the result is (10000+5000)/125 =
			// 120.
			double currentWeight = 1.0 / divisor(Math.pow(distance, 2));				
			weight += currentWeight;
			result += sample.Value * currentWeight;
		}
		return FertilizationHelper.round(result / divisor(weight), 2, BigDecimal.ROUND_HALF_UP);
	}
	
	public static double round(double unrounded, int precision, int roundingMode)
	{
	    BigDecimal bd = new BigDecimal(unrounded);
	    BigDecimal rounded = bd.setScale(precision, roundingMode);
	    return rounded.doubleValue();
	}

	private double divisor(double value) {
		if (value < 0.000000001)
			return 0.000000001;
		return value;
	}
	
	protected void normalize(GpsPointEx point) {
		point.y = (point.La - bottomRight.La) / (topLeft.La - bottomRight.La);
		point.x = (point.Lo - topLeft.Lo) / (bottomRight.Lo - topLeft.Lo);
	}
	
	public Pair<Double, Integer> getFertilizerWeightAndOpenPercentInPoint(GpsPointEx inPoint) {
		double weightInPoint = interpolateFertilizerWeightInPoint(inPoint);
		// The mixture weight: the ingredient's weight divided by its share, unless the dose is
		// given in clean ingredient.
		if (!cleanIgredient)
			weightInPoint = weightInPoint / mixtureValue;
		MixtureItem m1 = new MixtureItem();
		MixtureItem m2 = items.get(0);
		int i = 1;
		// Stops at the first item whose Weight reaches weightInPoint, with m1 as its predecessor,
		// which needs items in ascending Weight order. Past the last item, the final two items
		// extrapolate. When the first item already suffices, m1 stays the new MixtureItem. For
		// example, items (100, 20%) and (200, 40%) at 150 give 20 + 20/100·50 = 30.
		for(; i < items.size() && items.get(i - 1).Weight < weightInPoint; i++) {
			m2 = items.get(i);
			m1 = items.get(i - 1);
		}
		// The cast truncates toward zero, so 30.9 becomes 30.
		int openPercentInPoint = (int)(m1.OpenPercent + (m2.OpenPercent - m1.OpenPercent) / (m2.Weight - m1.Weight) * (weightInPoint - m1.Weight));
		return new Pair<Double, Integer>(weightInPoint, openPercentInPoint);
	}
	
	public static double getFertilizerWeightForOpenPercent(Mixture mix, int openPercent) {
		MixtureItem m1 = new MixtureItem();
		MixtureItem m2 = mix.Items.get(0);
		int i = 1;
		// Same bracketing as above, searched by OpenPercent instead and interpolating the weight
		// linearly.
		for(; i < mix.Items.size() && mix.Items.get(i - 1).OpenPercent < openPercent; i++) {
			m2 = mix.Items.get(i);
			m1 = mix.Items.get(i - 1);
		}
		double weight = m1.Weight + (m2.Weight - m1.Weight) / (m2.OpenPercent - m1.OpenPercent) * (openPercent - m1.OpenPercent);
		return weight;
	}
	
	
	public int getColorForWeight(double weight) {
		// Bands relative to the average: 0 is black, under 40% blue, under 80% green, under 120%
		// yellow, under 160% red, and anything else #A52A2A. For example, 150 against an average
		// of 200 is 75%, so green.
		double percent = 100.0 * weight / fertilizerAverageWeight;
		return percent == 0.0 ? 0xff000000 : percent < 40.0 ? 0xff0000ff : percent <	80.0 ? 0xff00ff00 : percent < 120.0 ? 0xffffff00 : 
			percent < 160.0 ? 0xffff0000 : Color.parseColor("#A52A2A");
	}
	
	public int getColorInPoint(GpsPointEx point) {
		double weight = interpolateFertilizerWeightInPoint(point);
		return getColorForWeight(weight);
	}
}
