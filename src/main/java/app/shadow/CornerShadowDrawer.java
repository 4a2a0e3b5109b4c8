package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

/**
 * Diese Klasse zeichnet Schatten für Ecken und Kanten mit einem
 * Farbverlauf aus drei abgestuften Alphawerten der Grundfarbe.
 */
public class CornerShadowDrawer {

  private static final int[] radialColors = new int[4];
  private static final int[] linearColors = new int[3];
  private final Path path = new Path();
  private final Paint clearPaint;
  private final Paint borderPaint;
  private final Paint cornerPaint;
  private final Paint edgePaint;
  private int startColor;
  private int midColor;
  private int endColor;
  private static final float[] radialPositions = new float[] { 0, 0, .5f, 1 };
  private static final float[] linearPositions = new float[] { 0, .5f, 1f };

  /**
   * Erzeugt einen Default Eckenschatten mit einer Standardschattenfarbe
   */
  public CornerShadowDrawer()
  {
    this(Color.BLACK);
  }

  /**
   * Erzeugt einen Eckenschatten mit einer gesetzten Color Farbe
   *
   * @param color Argb basierte Farbe
   */
  public CornerShadowDrawer(int color)
  {
    clearPaint = new Paint();
    borderPaint = new Paint();
    setBaseColor(color);
    clearPaint.setColor(Color.TRANSPARENT);
	 cornerPaint = new Paint(Paint.DITHER_FLAG);
    cornerPaint.setStyle(Paint.Style.FILL);
    edgePaint = new Paint(cornerPaint);
  }


  /**
   * Zeichnet einen Eckschatten in die gegebene Richtung
   *
   * @param canvas Zielcanvas
   * @param matrix Transformationsmatrix
   * @param bounds Grenzen des Schattens
   * @param offset Größe des Schattens
   * @param startAngle Startwinkel des Schattenbogens
   * @param sweepAngle Überstrichener Winkel des Schattenbogens. Bei negativen Werten wird der Verlauf umgekehrt
   */
  public void drawCorner(@NonNull Canvas canvas, @NonNull Matrix matrix, @NonNull RectF bounds, int offset, float startAngle, float sweepAngle)
  {
    boolean drawVerticalCorner = sweepAngle < 0;
    if(drawVerticalCorner){
      radialColors[0] = Color.TRANSPARENT;
      radialColors[1] = endColor;
      radialColors[2] = midColor;
      radialColors[3] = startColor;
    }
    else{
      path.rewind();
      path.moveTo(bounds.centerX(), bounds.centerY());
      path.arcTo(bounds, startAngle, sweepAngle);
      path.close();

      bounds.inset(-offset, -offset);

      radialColors[0] = Color.TRANSPARENT;
      radialColors[1] = startColor;
      radialColors[2] = midColor;
      radialColors[3] = endColor;
    }
    float radius = bounds.width() / 2f;
    if (radius <= 0){
      return;
    }

    float shape = 1.0f - (offset / radius);
    radialPositions[1] = shape;
    radialPositions[2] = (1.0f - shape) / 2 + shape;
	RadialGradient shader = new RadialGradient(bounds.centerX(), bounds.centerY(),
            radius, radialColors, radialPositions,
            Shader.TileMode.CLAMP);
	cornerPaint.setShader(shader);

	canvas.save();
    canvas.concat(matrix);
    canvas.scale(1f, bounds.height() / bounds.width());
	if(!drawVerticalCorner) {
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawPath(path, clearPaint);
	}
    canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerPaint);
    canvas.restore();
  }


  /**
   * Diese Methode zeichnet einen Kantenschatten
   *
   * @param canvas Zielleinwand
   * @param matrix Transformationsmatrix
   * @param rect Bounds of the part of the edge
   * @param offset Größe des Schattens
   */

  public void drawEdge(@NonNull Canvas canvas, @NonNull Matrix matrix, @NonNull RectF rect,
      int offset)
  {
    rect.bottom += offset;
    rect.offset(0, -offset);

    linearColors[0] = endColor;
    linearColors[1] = midColor;
    linearColors[2] = startColor;

    edgePaint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                                           linearColors, linearPositions, Shader.TileMode.CLAMP));

    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(rect, edgePaint);
    canvas.restore();
  }


  /**
   * Diese Methode gibt den Rand-Paint dieses CornerShadowDrawers aus.
   */
  public Paint getBorderPaint()
  {
    return borderPaint;
  }

  /**
   * Setzt die Schattenfarben als abgestufte Alphawerte der Grundfarbe.
   */
  public void setBaseColor(int baseColor)
  {
    startColor = ColorUtils.setAlphaComponent(baseColor, 68);
    midColor = ColorUtils.setAlphaComponent(baseColor, 0x14);
    endColor = ColorUtils.setAlphaComponent(baseColor, 0);
    borderPaint.setColor(startColor);
  }
}
