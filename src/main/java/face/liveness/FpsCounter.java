/*
 * Keeps a running frames-per-second average from frame intervals in milliseconds. Intervals are
 * passed in through addInterval or measured between successive tick calls. Both paths accept an
 * interval only if its implied rate differs from the current fps by less than ten times that fps.
 * They then set fps to 1000 divided by the mean accepted interval. Only the frame count is atomic;
 * the other fields are plain.
 */
package face.liveness;

import java.util.concurrent.atomic.AtomicLong;

class FpsCounter {
    private final AtomicLong frameCount = new AtomicLong(0);
    private long lastTimeMillis;
    private long totalInterval;
    private float fps;

    public FpsCounter() {

    }

    public float getFps() {
        return fps;
    }

    void addInterval(int interval) {
        long totalConcurrencyInterval = totalInterval;
        if (totalConcurrencyInterval > Long.MAX_VALUE - 10000) {// 累计耗时接近溢出时不再参与计算
            frameCount.incrementAndGet();
            return;
        }
        if (interval <= 0) {
            return;
        }
        // Slower intervals are always accepted; only rates of 11 times fps or more are dropped. At
        // fps 30, 2 ms implies 500 and is dropped, while 40 ms implies 25 and is kept. A total of
        // 100 ms over 3 frames gives fps 30.
        if (fps == 0 || Math.abs(1000 / (float) interval - fps) < fps * 10) {
            totalInterval += interval;
            long concurrencyFrameCount = frameCount.incrementAndGet();
            fps = 1000 / ((float) totalInterval / concurrencyFrameCount);
        }
    }
    void tick() {
        long totalConcurrencyInterval = totalInterval;
        if (totalConcurrencyInterval > Long.MAX_VALUE - 10000) {// 累计耗时接近溢出时不再参与计算
            frameCount.incrementAndGet();
            return;
        }
        long nowTimeMillis = System.currentTimeMillis();
        // The first tick only records the time, so a rate needs at least two ticks.
        if (lastTimeMillis == 0) {
            lastTimeMillis = nowTimeMillis;
        } else {
            int interval = (int) (nowTimeMillis - lastTimeMillis);
            if (interval <= 0) {
                return;
            }
            lastTimeMillis = nowTimeMillis;
            // 与当前帧率偏差过大的间隔视为无效
            if (fps == 0 || Math.abs(1000 / (float) interval - fps) < fps * 10) {
                totalInterval += interval;
                long concurrencyFrameCount = frameCount.incrementAndGet();
                fps = 1000 / ((float) totalInterval / concurrencyFrameCount);
            }
        }
    }

}
