package ro.dalvetec.annotations.api;

/**
 * How an API type may be used by client code.
 */
public enum APIType {
  /** Internal: may change at any time. */
  INTERNAL,
  /** May be used but not extended or implemented by clients. */
  NOT_EXTENDABLE,
  /** May be extended or implemented by clients. */
  EXTENDABLE
}
