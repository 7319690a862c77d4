/*
 * Tests how the fertilizer dose and the spreader opening are worked out from soil samples and a
 * mixture table. The weight needed at a point is interpolated from the fertilizer's samples. A
 * weight maps to an opening percent between the mixture items that bracket it. The dose is divided
 * by the ingredient share when it is given as mixture. Each weight is coloured by its share of the
 * average.
 */
package dalrozo.agro.logic;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.dao.Fertilizer;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.dao.MixtureItem;
import dalrozo.agro.dao.Sample;

@RunWith(RobolectricTestRunner.class)
public class FertilizationHelperTest {
    /**
     * Two sample points 0.01° apart on one latitude; the third sample lies north, midway between
     * them.
     */
    private static final GpsPointEx WEST = new GpsPointEx(16.960, 52.394, 0, 0);
    private static final GpsPointEx EAST = new GpsPointEx(16.970, 52.394, 0, 0);

    private static Sample sample(GpsPointEx point, long id, double value) {
        Sample sample = new Sample(point, id);
        sample.Value = value;
        return sample;
    }

    /** Samples of 100 and 200 kg/ha, 150 on average. */
    private static Fertilizer fertilizer() {
        Fertilizer fertilizer = new Fertilizer();
        fertilizer.AverageValue = 150;
        fertilizer.Samples = new ArrayList<Sample>(Arrays.asList(sample(WEST, 1, 100), sample(EAST, 2, 200),
                sample(new GpsPointEx(16.965, 52.399, 0, 0), 3, 150)));
        return fertilizer;
    }

    private static MixtureItem item(double weight, int percent) {
        MixtureItem item = new MixtureItem();
        item.Weight = weight;
        item.OpenPercent = percent;
        return item;
    }

    /** 100 kg/ha at 20 %, 150 at 30 %, 300 at 80 %. */
    private static Mixture mixture(double value) {
        Mixture mixture = new Mixture();
        mixture.Value = value;
        mixture.Items.addAll(Arrays.asList(item(100, 20), item(150, 30), item(300, 80)));
        return mixture;
    }

    @Test
    public void weightIsInterpolatedFromTheSamples() {
        // true means the dose is of the clean ingredient; with share 1 this makes no difference
        // anyway.
        FertilizationHelper helper = new FertilizationHelper(fertilizer(), mixture(1), true);
        assertEquals(100, helper.getFertilizerWeightAndOpenPercentInPoint(WEST).first, 1e-6);
        // Midway between WEST (100) and EAST (200), with 150 to the north, the interpolated weight
        // is 150.
        double between = helper.getFertilizerWeightAndOpenPercentInPoint(new GpsPointEx(16.965, 52.394, 0, 0)).first;
        assertEquals(150, between, 1e-6);
    }

    @Test
    public void openPercentLiesBetweenTheMixtureItems() {
        // clean ingredient: 200 kg/ha lies between 150 at 30 % and 300 at 80 %
        FertilizationHelper clean = new FertilizationHelper(fertilizer(), mixture(0.5), true);
        // 200 lies between 150 → 30 % and 300 → 80 %: 30 + (50 / 150) × 50 = 46.67, and the
        // fraction is dropped to give 46.
        assertEquals(46, (int) clean.getFertilizerWeightAndOpenPercentInPoint(EAST).second);
        // 100 kg/ha is exactly the first item's weight, so it maps to 20 %.
        assertEquals(20, (int) clean.getFertilizerWeightAndOpenPercentInPoint(WEST).second);

        // in mixture: 100 kg/ha of ingredient at a share of 0.5 is 200 kg/ha of mixture
        FertilizationHelper mixed = new FertilizationHelper(fertilizer(), mixture(0.5), false);
        // 100 / 0.5 = 200 kg/ha of mixture, which maps to the same 46 % as the clean case at EAST.
        assertEquals(200, mixed.getFertilizerWeightAndOpenPercentInPoint(WEST).first, 1e-6);
        assertEquals(46, (int) mixed.getFertilizerWeightAndOpenPercentInPoint(WEST).second);

        // The inverse: 55 % is halfway between 30 % and 80 %, so the weight is halfway between 150
        // and 300, which is 225.
        assertEquals(225, FertilizationHelper.getFertilizerWeightForOpenPercent(mixture(1), 55), 1e-9);
    }

    @Test
    public void colourFollowsTheShareOfTheAverage() {
        FertilizationHelper helper = new FertilizationHelper(fertilizer(), mixture(1));
        // Against the average of 150: 0 gives black, 45 (30 %) blue, 90 (60 %) green, 150 (100 %)
        // yellow, 210 (140 %) red and 300 (200 %) #A52A2A.
        assertEquals(0xff000000, helper.getColorForWeight(0));
        assertEquals(0xff0000ff, helper.getColorForWeight(45));
        assertEquals(0xff00ff00, helper.getColorForWeight(90));
        assertEquals(0xffffff00, helper.getColorForWeight(150));
        assertEquals(0xffff0000, helper.getColorForWeight(210));
        assertEquals(Color.parseColor("#A52A2A"), helper.getColorForWeight(300));
    }
}
