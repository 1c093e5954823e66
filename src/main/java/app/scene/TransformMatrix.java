/*
 * A Matrix subclass with no added members, used as the type of TextRenderer's matrix.
 */
package app.scene;

import android.graphics.Matrix;

public class TransformMatrix extends Matrix {
}
