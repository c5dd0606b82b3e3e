/*
 * Declares an empty final class; it has no declared fields or methods.
 */
package es.braratra.notifications.service;

public final class AynaNotificationService$$ExternalSyntheticBackport3 {
}
