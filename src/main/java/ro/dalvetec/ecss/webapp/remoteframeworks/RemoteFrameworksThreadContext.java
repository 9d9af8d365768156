package ro.dalvetec.ecss.webapp.remoteframeworks;

import java.net.URL;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Provide thread context for loading remote frameworks.
 */
@API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
public class RemoteFrameworksThreadContext {
  /**
   * Context for the remote frameworks loading.
   */
  private static final ThreadLocal<RemoteFrameworksContext> threadContext = new ThreadLocal<>();

  /**
   * Sets the remote frameworks context.
   *
   * @param frameworkName The name of the framework. Can be empty.
   * @param frameworkUrl The framework descriptor URL. Can be {@code null}.
   * @param model        The document model. Can be {@code null}.
   */
  public static void setThreadContext(String frameworkName, URL frameworkUrl, AuthorDocumentModel model) {
    // Replaces any context already set on this thread. Pair with resetThreadContext; otherwise the
    // context stays on the thread for whatever runs on it next.
    threadContext.set(new RemoteFrameworksContext(frameworkName, frameworkUrl, model));
  }

  /**
   * Resets the remote frameworks context.
   */
  public static void resetThreadContext() {
    // Removes the value, so getThreadContext returns null afterwards.
    threadContext.remove();
  }

  /**
   * Gets the remote frameworks context.
   *
   * @return The remote frameworks context.
   */
  public static RemoteFrameworksContext getThreadContext() {
    // Null when nothing was set on this thread or after a reset.
    return threadContext.get();
  }
}
