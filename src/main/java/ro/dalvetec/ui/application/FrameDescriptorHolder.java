/*
 * Keeps one static descriptor for the whole program. It is null until setDescriptor is called, and
 * each later call replaces it for every caller.
 */
package ro.dalvetec.ui.application;

/**
 * Static access to the descriptor of the standalone frame the program runs.
 */
public class FrameDescriptorHolder {
  /**
   * The descriptor.
   */
  private static ApplicationMainFrameDescriptor descriptor;

  private FrameDescriptorHolder() {
  }

  /**
   * @return The descriptor of the running program, <code>null</code> before start.
   */
  public static ApplicationMainFrameDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * @param frameDescriptor The descriptor of the running program.
   */
  public static void setDescriptor(ApplicationMainFrameDescriptor frameDescriptor) {
    descriptor = frameDescriptor;
  }
}
