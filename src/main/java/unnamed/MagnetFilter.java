package unnamed;

/**
 * Trimmed moving average over the last five readings per axis: drop the largest and smallest, then
 * average the remaining three.
 */
final class MagnetFilter {
    boolean ready = false;
    private int windowSize = 5; // window sized used in smoothening
    private float[] xs = new float[windowSize];
    private float[] ys = new float[windowSize];
    private float[] zs = new float[windowSize];
    private int writeIndex = 0;

    /**
     * Both arguments are ignored, and the window is always 5.
     */
    MagnetFilter(@SuppressWarnings("unused") SmartWatchService smartWatchService, @SuppressWarnings("unused") int size) {
    }

    public float[] smooth(float[] values) {
        // put them into the array of values
        float maxx = -99999;
        float minx = 99999;
        xs[writeIndex] = values[0];
        float maxy = -99999;
        float miny = 99999;
        ys[writeIndex] = values[1];
        float maxz = -99999;
        float minz = 99999;
        zs[writeIndex] = values[2];
        writeIndex++;
        // ready turns true once the window has filled. Until then, empty slots still hold 0 and
        // pull the average toward zero.
        if (writeIndex == windowSize) {
            ready = true;
            writeIndex = 0;
        }
        for (int i = 0; i < windowSize; i++) {
            // find the largest and the smallest x value
            if (xs[i] > maxx)
                maxx = xs[i];
            if (xs[i] < minx)
                minx = xs[i];

            // find the largest and the smallest y value
            if (ys[i] > maxy)
                maxy = ys[i];
            if (ys[i] < miny)
                miny = ys[i];

            // find the largest and the smallest z value
            if (zs[i] > maxz)
                maxz = zs[i];
            if (zs[i] < minz)
                minz = zs[i];
        }
        // now add them up and subtract the smallest and largest value
        float sumX = 0;
        float sumY = 0;
        float sumZ = 0;
        for (int i = 0; i < windowSize; i++) {
            sumX += xs[i];
            sumY += ys[i];
            sumZ += zs[i];
        }
        sumX = sumX - maxx - minx;
        sumY = sumY - maxy - miny;
        sumZ = sumZ - maxz - minz;
        // done subtracting now average
        sumX = sumX / (windowSize - 2);
        sumY = sumY / (windowSize - 2);
        sumZ = sumZ / (windowSize - 2);
        // and return all three
        return new float[] { sumX, sumY, sumZ };
    }

}
