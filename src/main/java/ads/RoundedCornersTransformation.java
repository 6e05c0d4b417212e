/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle inset by a margin, and
 * leaves the area outside it transparent.
 */
package ads;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedCornersTransformation implements Transformation {
    private final int margin;
    private final int radius;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override // com.squareup.picasso.Transformation
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The shader paints the source at its own position, so with a 100x80 source and margin 5
        // the kept area runs from (5,5) to (95,75), with the given corner radius.
        canvas.drawRoundRect(new RectF(this.margin, this.margin, source.getWidth() - this.margin, source.getHeight() - this.margin), this.radius, this.radius, paint);
        if (source != output) {
            // Picasso expects the input bitmap to be recycled when a different bitmap is returned.
            source.recycle();
        }
        return output;
    }

    @Override // com.squareup.picasso.Transformation
    public String key() {
        return "rounded";
    }
}
