package ro.dalvetec.basic.util.concurrent;

/** TODO */
public class SemaphoreTimeoutException extends Exception {
}
