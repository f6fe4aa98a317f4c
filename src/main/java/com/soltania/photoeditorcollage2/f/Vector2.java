/*
 * A mutable 2D float vector. subtract, normalize and angleBetween return new objects, while set,
 * setFrom and add change this one and return it for chaining.
 */
package com.soltania.photoeditorcollage2.f;

public class Vector2 {
    private float x;
    private float y;

	public Vector2() {
        this.x = 0;
        this.y = 0;
    }

    public Vector2(float newX, float newY) {
        this.x = newX;
        this.y = newY;
    }

    public Vector2(Vector2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public static Vector2 subtract(Vector2 a, Vector2 b) {
        return new Vector2(a.x - b.x, a.y - b.y);
    }

    /**
     * Returns b's angle minus a's angle in radians from atan2, so the result lies between -2π and
     * 2π; a zero vector counts as angle 0.
     */
    public static float angleBetween(Vector2 a, Vector2 b) {
        Vector2 normalA = normalize(a);
        Vector2 normalB = normalize(b);
        return (float) (Math.atan2(normalB.y, normalB.x) - Math.atan2(normalA.y, normalA.x));
    }

    public static Vector2 normalize(Vector2 a) {
        float length = a.length();
        // A zero-length vector yields (0,0) rather than dividing by zero.
        return length == 0 ? new Vector2() : new Vector2(a.x / length, a.y / length);
    }

    public float getX() {
        return this.x;
    }

	public Vector2 set(float x0, float y0) {
        this.x = x0;
        this.y = y0;
        return this;
    }

	public Vector2 setFrom(Vector2 other) {
        this.x = other.getX();
        this.y = other.getY();
        return this;
    }

    public float getY() {
        return this.y;
    }

	public Vector2 add(Vector2 other) {
        this.x += other.getX();
        this.y += other.getY();
        return this;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public String toString() {
        return String.format("(%.4f, %.4f)", x, y);
    }
}
