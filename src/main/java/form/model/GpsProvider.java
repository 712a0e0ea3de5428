package form.model;

/**
 * Supplies GPS positions to the form's GPS cells: the GPS panel hands it the chosen location
 * source (handleSelection) and asks it to reset (reset), as for any FormCallback.
 */
public interface GpsProvider extends FormCallback {
}
