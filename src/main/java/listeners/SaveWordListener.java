/*
 * Interface with no methods, of which MeaningView only stores an instance.
 */
package listeners;

public interface SaveWordListener {
}
