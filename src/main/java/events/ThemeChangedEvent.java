package events;

/** Posted when the theme colour setting changes. */
public class ThemeChangedEvent {
}
