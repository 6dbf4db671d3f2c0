package app.recording;

/**
 * Marker type with no members; QueuePosition and ErrorResult implement it.
 */
public interface SeparationResult {
}
