/*
 * Holds an integer rectangle's four edges as final fields and formats them for debugging.
 */
package app.geometry;

public final class Rect {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        // For example, new Rect(1, 2, 3, 4) prints as Rect(left=1, top=2, right=3, bottom=4).
        return "Rect(left=" + this.left + ", top=" + this.top + ", right=" + this.right +
                ", bottom=" + this.bottom + ')';
    }

}
