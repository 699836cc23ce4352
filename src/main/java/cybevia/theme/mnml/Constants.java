/*
 * Holds a single global flag that MainActivity reads to choose between free and paid behaviour.
 */
package cybevia.theme.mnml;

public class Constants {
    public static boolean PAID = false;
}
