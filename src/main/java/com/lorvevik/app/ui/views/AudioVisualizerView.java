/*
 * Animates a 36-bar spectrum display split into three groups of 12: bass, mid and treble. Each
 * onDraw frame fills targetLevels, copied from PlaybackManager.sessionState under its lock while
 * playing or set to the 0.04 floor otherwise. It then smooths barLevels toward those targets and
 * draws a header for each group through drawBand, followed by gradient bars with held peak caps. A
 * frame ends by calling postInvalidateOnAnimation, so drawing keeps looping while the view has a
 * non-zero size. barRect is shared: drawBand uses it first, and the bar loop then overwrites it.
 */
package com.lorvevik.app.ui.views;

import kotlin.ranges.RangesKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.playback.PlaybackManager;

import audio.PcmProcessor;

import kotlin.Pair;

/**
 * Analizador de espectro de 36 bandas alimentado por el procesador PCM de ExoPlayer.
 * Dibuja las bandas con gradientes, picos retenidos (Peak Hold) y un indicador de energía
 * por cada grupo (graves, medios y agudos).
 */
public final class AudioVisualizerView extends View {
   /** A static nothing sets: the player screen reads it once and ignores it. */
   public static int linkState;

   /**
    * targetLevels holds the raw per-bar values for this frame; barLevels holds the smoothed
    * heights actually drawn.
    */
   public final float[] targetLevels;
   public final Paint barPaint;
   public final Paint peakPaint;
   public final float[] barLevels;
   public final int bassColorStart;
   public final int bassColorEnd;
   public final int midColorStart;
   public final int midColorEnd;
   public final int trebleColorStart;
   public final int trebleColorEnd;
   public final Paint labelPaint;
   public final Paint circlePaint;
   public final RectF barRect;
   public final RectF peakRect;
   /**
    * peakLevels holds each cap height, and peakHoldTicks counts the frames left before that cap
    * starts to fall.
    */
   public final float[] peakLevels;
   public final int[] peakHoldTicks;
   /**
    * Timestamp of the previous frame, used for time-based decay.
    */
   public long lastFrameTime;
   public static final int DEFAULT_FLAGS = 0;

   public AudioVisualizerView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      this.targetLevels = new float[36];
      this.barLevels = new float[36];
      this.peakLevels = new float[36];
      this.peakHoldTicks = new int[36];
      this.bassColorStart = Color.parseColor("#FF1744");
      this.bassColorEnd = Color.parseColor("#880E4F");
      this.midColorStart = Color.parseColor("#00E5FF");
      this.midColorEnd = Color.parseColor("#0D47A1");
      this.trebleColorStart = Color.parseColor("#E040FB");
      this.trebleColorEnd = Color.parseColor("#4A148C");
      this.barPaint = new Paint(1);
      this.peakPaint = new Paint(1);
      this.peakPaint.setStyle(Paint.Style.FILL);
      this.labelPaint = new Paint(1);
      this.labelPaint.setTextAlign(Paint.Align.CENTER);
      this.labelPaint.setTextSize(24.0F);
      this.labelPaint.setFakeBoldText(true);
      this.labelPaint.setLetterSpacing(0.08F);
      this.circlePaint = new Paint(1);
      this.circlePaint.setStyle(Paint.Style.FILL);
      this.barRect = new RectF();
      this.peakRect = new RectF();
      this.lastFrameTime = SystemClock.uptimeMillis();

      // Bars start at the 0.04 floor, with caps slightly above it at 0.06.
      for(int i = 0; i < 36; ++i) {
         this.targetLevels[i] = 0.04F;
         this.barLevels[i] = 0.04F;
         this.peakLevels[i] = 0.06F;
         this.peakHoldTicks[i] = 0;
      }

      Log.i("AudioVisualizerView", "AudioVisualizerView enlazado al procesador PCM de ExoPlayer");
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      Log.i("AudioVisualizerView", "AudioVisualizerView enlazado al procesador PCM de ExoPlayer");
      // Starts the frame loop that onDraw keeps alive.
      this.postInvalidateOnAnimation();
   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      // Only the targets are reset; barLevels and peaks keep their values until the next draw.
      for(int i = 0; i < 36; ++i) {
         this.targetLevels[i] = 0.04F;
      }

   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      float w = (float)this.getWidth();
      float h = (float)this.getHeight();
      // With zero width or height nothing is drawn and no next frame is requested, so the loop
      // stops until something invalidates the view again.
      if (!(w <= 0.0F) && !(h <= 0.0F)) {
         long now = SystemClock.uptimeMillis();
         // Clamped to the range 1 ms to 100 ms: a 500 ms stall gives 0.1, so a bar drops at most
         // 0.18 in that frame.
         float deltaSeconds = RangesKt.coerceIn((float)(now - this.lastFrameTime) / 1000.0F, 0.001F, 0.1F);
         this.lastFrameTime = now;
         if (PlaybackManager.isPlaying()) {
            PcmProcessor processor = PlaybackManager.sessionState;
            float[] out = this.targetLevels;
            // Copia el espectro actual bajo el bloqueo del procesador.
            synchronized (processor.lock) {
               // Copies 36 values, so processor.spectrum must hold at least 36 entries or
               // arraycopy throws.
               int count = Math.min(out.length, 36);
               System.arraycopy(processor.spectrum, 0, out, 0, count);
            }
         } else {
            for(int i = 0; i < 36; ++i) {
               this.targetLevels[i] = 0.04F;
            }
         }

         // Subida rápida hacia el objetivo y caída progresiva.
         for(int i = 0; i < 36; ++i) {
            float target = this.targetLevels[i];
            float current = this.barLevels[i];
            // Rise is fast and fall is slow: going up takes 75% of the target, for example current
            // 0.2 and target 0.8 give 0.65. Going down loses 1.8 per second (about 0.029 at 16 ms)
            // and never drops below the target or 0.04.
            if (target > current) {
               this.barLevels[i] = target * 0.75F + current * 0.25F;
            } else {
               this.barLevels[i] = RangesKt.coerceAtLeast(RangesKt.coerceAtLeast(current - 1.8F * deltaSeconds, target), 0.04F);
            }
         }

         float sectionW = w / 3.0F;
         // Group headers are drawn from the freshly smoothed barLevels; each header is centred in
         // its third of the width.
         this.drawBand(canvas, 0, "GRAVES", this.bassColorStart, this.bassColorEnd, sectionW * 0.5F);
         this.drawBand(canvas, 1, "MEDIOS", this.midColorStart, this.midColorEnd, sectionW * 1.5F);
         this.drawBand(canvas, 2, "AGUDOS", this.trebleColorStart, this.trebleColorEnd, sectionW * 2.5F);
         // The baseline sits 14 px above the bottom, and the bars leave 78 px at the top for the
         // headers, with a minimum height of 10.
         float baseY = h - 14.0F;
         float maxBarH = RangesKt.coerceAtLeast(baseY - 78.0F, 10.0F);
         float bandCount = 36;
         // Example: w=1080 gives barW=(1080−86.4)/36=27.6, which lies within 4..32, and
         // gap=(1080−993.6)/37≈2.34, so 36 bars and 37 gaps span the width.
         float barW = RangesKt.coerceIn((w - 0.08F * w) / bandCount, 4.0F, 32.0F);
         float barGap = (w - bandCount * barW) / 37;

         for(int i = 0; i < 36; ++i) {
            float currentX = (barW + barGap) * i + barGap;
            float barRightX = currentX + barW;
            float normalizedH = RangesKt.coerceIn(this.barLevels[i], 0.04F, 1.0F);
            float barTopY = baseY - maxBarH * normalizedH;
            this.barRect.set(currentX, barTopY, barRightX, baseY);
            // Integer division maps indices 0–11 to bass, 12–23 to mid and 24–35 to treble.
            int band = i / 12;
            Pair<Integer, Integer> colors;
            if (band != 0) {
               if (band != 1) {
                  colors = new Pair<>(this.trebleColorStart, this.trebleColorEnd);
               } else {
                  colors = new Pair<>(this.midColorStart, this.midColorEnd);
               }
            } else {
               colors = new Pair<>(this.bassColorStart, this.bassColorEnd);
            }

            int startColor = colors.getFirst();
            int endColor = colors.getSecond();
            this.barPaint.setShader(new LinearGradient(currentX, barTopY, currentX, baseY, startColor, endColor, Shader.TileMode.CLAMP));
            float radius = 0.35F * barW;
            canvas.drawRoundRect(this.barRect, radius, radius, this.barPaint);
            float peak = this.peakLevels[i];
            // A bar that reaches its cap lifts the cap and holds it for 8 frames; after that the
            // cap falls at 1.1 per second down to the 0.04 floor.
            if (normalizedH >= peak) {
               this.peakLevels[i] = normalizedH;
               this.peakHoldTicks[i] = 8;
            } else {
               int ticks = this.peakHoldTicks[i];
               if (ticks > 0) {
                  this.peakHoldTicks[i] = ticks - 1;
               } else {
                  this.peakLevels[i] = RangesKt.coerceAtLeast(peak - 1.1F * deltaSeconds, 0.04F);
               }
            }

            float peakTop = baseY - this.peakLevels[i] * maxBarH;
            // The cap is as thick as the corner radius, but never thinner than 4 px.
            float peakBottom = RangesKt.coerceAtLeast(radius, 4.0F) + peakTop;
            this.peakRect.set(currentX, peakTop, barRightX, peakBottom);
            this.peakPaint.setColor(startColor);
            canvas.drawRoundRect(this.peakRect, radius, radius, this.peakPaint);
         }

         this.postInvalidateOnAnimation();
      }
   }

   /**
    * Averages the group's 12 smoothed levels, clamped to 0.05..1, then draws a dot of radius 5..9
    * left of the title and an energy bar up to 90 px wide. For example, an average of 0.5 gives
    * radius 7 and a 45 px bar. baseColor colours the dot and title, and midColor colours the bar.
    */
   public final void drawBand(Canvas canvas, int index, String title, int baseColor, int midColor, float centerX) {
      int startIdx = index * 12;
      int endIdx = startIdx + 12;
      float sum = 0.0F;

      for(int i = startIdx; i < endIdx; ++i) {
         sum += this.barLevels[i];
      }

      float avgEnergy = sum / 12;
      float normalizedEnergy = RangesKt.coerceIn(avgEnergy, 0.05F, 1.0F);
      float dotRadius = 4.0F * normalizedEnergy + 5.0F;
      float dotY = 27.9F;
      this.circlePaint.setColor(baseColor);
      canvas.drawCircle(centerX - 68.0F, dotY, dotRadius, this.circlePaint);
      this.labelPaint.setColor(baseColor);
      canvas.drawText(title, centerX, 34.100002F, this.labelPaint);
      float matrixW = 90.0F;
      float startX = centerX - 45.0F;
      this.barRect.set(startX, 52.7F, normalizedEnergy * matrixW + startX, 56.2F);
      this.circlePaint.setColor(midColor);
      canvas.drawRoundRect(this.barRect, 2.0F, 2.0F, this.circlePaint);
   }
}
