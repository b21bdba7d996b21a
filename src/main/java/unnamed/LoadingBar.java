/*
 * Draws a full-screen loading view: a black background, a text line with cycling dots, then hint
 * and tip text stacked upward, and a bar whose length is split into weighted step segments.
 * Callers pick a step with setStep or nextStep, which resets progress to 0 of 1. They can then set
 * a larger maximum and advance progress, which fills that step's segment proportionally. draw
 * repaints everything on each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingBar {

    /**
     * Static, so the 4-second tip rotation is shared by every instance.
     */
    private static long lastTipTime = 0L;
    private GameHost canvas;
    private int progress;
    private int maxProgress;
    private int stepIndex; // 表示当前处于哪个步骤段（用于分段进度计算）
    private int[] segmentStarts;// 每个步骤在进度条上的起始像素位置（放大100倍）。
    private int[] segmentWidths;// 每个步骤在进度条上的像素宽度（放大100倍）。
    private String tip;// 主要提示语
    private String hint = null;// 次要提示
    private String loadingText;// 加载文字
    private int textX;// 文本及进度条左坐标
    private int textY;// 进度条纵坐标
    private Image startImage;// 进度条图像
    private Image knobImage;// 进度条末端标记
    private Image cachedImage;// 缓存图像，此处未使用
    private int barWidth = 160;
    private String[] dotFrames = {"..", "...", "....", "......"};
    private int dotIndex = 0;
    public static String[] tips;//随机提示内容

    /**
     * barWidth comes from the loaded bar image. Segment sizes are kept multiplied by 100 to limit
     * rounding loss. For example, a width of 160 and weights {1, 3} give widths 4000 and 12000 and
     * starts 0 and 4000. A non-empty weights array summing to 0 throws ArithmeticException.
     * stepIndex -1 hides the bar until a step is chosen.
     */
    public LoadingBar(GameHost host, String tipText, String text, int[] weights, int startX, int startY) {
        canvas = host;
        startImage = ImageManager.loadImage("/ui/ld_0.png");
        knobImage = ImageManager.loadImage("/ui/ld_1.png");
        barWidth = startImage.getWidth();
        resetLayout();
        tip = tipText;
        loadingText = text;
        stepIndex = -1;
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i];
        }
        // 记录进度条各个阶段在显示时起始位置所对应的像素
        // 即，0，x1,x2,x3......
        // x1是第一阶段之后的进度条像素位置，x2是第二阶段之后的进度条像素位置。
        segmentStarts = new int[weights.length];
        segmentWidths = new int[weights.length];
        for (int i = 0; i < weights.length; i++) {
            segmentWidths[i] = barWidth * weights[i] * 100 / total;
            if (i > 0) {
                segmentStarts[i] = segmentStarts[i - 1] + segmentWidths[i - 1];
            }
        }

        progress = 0;
        maxProgress = 0;
    }

    /**
     * Fixes the text origin and bar position at x 25, y 178.
     */
    public final void resetLayout() {
        cachedImage = null;
        textX = 25;
        textY = 178;
    }

    /**
     * Changes the tip at most once every 4000 ms. The unsigned shift makes the random value
     * non-negative so the modulo gives a valid index.
     */
    public final void rotateTip() {
        if (tips != null && tips.length > 0) {
            long now = System.currentTimeMillis();
            if (now - lastTipTime > 4000) {
                lastTipTime = now;
                setTip(tips[(Clock.random.nextInt() >>> 1) % tips.length]);
            }
        }
    }

    public final void setTip(String s) {
        tip = s;
    }

    public final void setHint(String s) {
        hint = s;
    }

    /**
     * No range check is made; draw simply hides the bar when the step is outside the segments.
     */
    public final void setStep(int i) {
        stepIndex = i;
        progress = 0;
        maxProgress = 1;
    }

    /**
     * Can move one past the last segment, and draw then stops showing the bar.
     */
    public final void nextStep() {
        if (stepIndex < segmentWidths.length) {
            stepIndex++;
        }

        progress = 0;
        maxProgress = 1;
    }

    public final void setText(String s) {
        loadingText = s;
    }

    /**
     * Clamps the value to 0..maxProgress.
     */
    public final void setProgress(int i) {
        if (i < 0) {
            i = 0;
        } else if (i > maxProgress) {
            i = maxProgress;
        }

        progress = i;
    }

    public final void incrementProgress() {
        progress++;
        if (progress > maxProgress) {
            progress = maxProgress;
        }
    }

    /**
     * Progress above the new maximum is pulled down to it.
     */
    public final void setMaxProgress(int i) {
        if (i <= 0) {
            throw new IllegalArgumentException("The new maximum value must be greater than zero.");
        } else {
            maxProgress = i;
            if (progress > maxProgress) {
                progress = maxProgress;
            }
        }
    }

    /**
     * j is the left x and i the bar's top y. Text is laid out upward from 5 px above the bar: the
     * loading line first, then the hint, then the tip above it. Each block's clip is set to its
     * own height and then restored. Any Throwable is swallowed, so one failed frame leaves the
     * screen partly drawn.
     */
    public final void draw(Graphics g) {
        int i = 0;
        int j = 0;
        try {
            int k = canvas.getWidth();
            int l = canvas.getHeight();
            g.setClip(0, 0, k, l);
            g.setColor(0);
            g.fillRect(0, 0, k, l);
            g.setColor(0xffffff);
            j += textX;
            i += textY;
            g.setFont(Fonts.font);
            int lineBottom = i - 5;
            if (loadingText != null && loadingText.length() > 0) {
                // Anchor 36 is bottom-left, and each call shows the next dot frame.
                g.drawString((new StringBuffer()).append(loadingText).append(dotFrames[dotIndex]).toString(), j, lineBottom, 36);
                dotIndex++;
                if (dotIndex >= dotFrames.length) {
                    dotIndex = 0;
                }
                lineBottom -= Fonts.lineHeight;
            }
            // Leaves the same margin j on both sides.
            int textWidth = canvas.getWidth() - (j << 1);
            int lines;
            if(hint!=null){
                lines = UiHelper.countLines(hint, textWidth);
                lineBottom -= lines * (Fonts.lineHeight + 2);
                if (lines > 0) {
                    g.setClip(0, lineBottom, k, lines * (Fonts.lineHeight + 2));
                    UiHelper.drawWrappedText(g, hint, j, lineBottom, textWidth, lines * (Fonts.lineHeight + 2), 0xf300fc, 0x6b460a);
                    g.setClip(0, 0, k, l);
                }
            }

            lines = UiHelper.countLines(tip, textWidth);
            int tipTop = lineBottom - lines * (Fonts.lineHeight + 2);
            if (lines > 0) {
                g.setClip(0, tipTop, k, lines * (Fonts.lineHeight + 2));
                UiHelper.drawWrappedText(g, tip, j, tipTop, textWidth, lines * (Fonts.lineHeight + 2), 0xffffcb, 0x6b460a);
                g.setClip(0, 0, k, l);
            }

            if (maxProgress > 0 && stepIndex >= 0 && stepIndex < segmentStarts.length) {
                // segment values are scaled by 100
                int fillWidth = (segmentStarts[stepIndex] + progress * segmentWidths[stepIndex] / maxProgress) / 100;
                if (startImage != null) {
                    ImageManager.drawImageClipped(startImage, g, 0, 0, fillWidth, startImage.getHeight(), j, i);
                }
                if (knobImage != null) {
                    // The knob is centred on the end of the fill and vertically on the bar.
                    ImageManager.drawImageRegion(knobImage, g, (j + fillWidth) - knobImage.getWidth() / 2, i - (knobImage.getHeight() - startImage.getHeight()) / 2, 0);
                }
            }
        } catch (Throwable t) {
        }
    }
}
