/*
 * Stand-in for the JSR-120 API, which no served package has: the host serves no sms:// connection,
 * so Connector.open fails and SmsSender's failure path runs, i.e. SMS billing answers unpaid.
 */
package javax.wireless.messaging;

/**
 * Declares no methods, unlike JSR-120's Message, which has getAddress, setAddress and
 * getTimestamp.
 */
public interface Message {
}
