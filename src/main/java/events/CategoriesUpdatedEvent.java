package events;

/** Posted when the cached knowledge categories changed. */
public class CategoriesUpdatedEvent {
}
