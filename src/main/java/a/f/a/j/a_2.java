/*
 * Picks the direction of the keyed text codec's single method.
 */
package a.f.a.j;

// Codec mode
public enum a_2 {
   Encode,
   Decode
}
