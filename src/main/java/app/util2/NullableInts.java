/*
 * Maps zero to null and boxes any other int unchanged.
 */
package app.util2;

public abstract class NullableInts {
    public static final Integer nullIfZero(int number) {
        return number == 0 ? null : Integer.valueOf(number);
    }
}
