package ro.dalvetec.exml.controllers.aiprompt;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to clean responses.
 */
public class AiResponseCleaner {
  /**
   * Code Fence characters.
   */
  private static final String CODE_FENCE = "```";

  /**
   * Opening and closing tags of the "Think" block.
   */
  private static final Map<String, String> THINK_TAG_PAIRS = Collections.unmodifiableMap(

      new HashMap<String, String>() {{
        put("<think>", "</think>");
        put("<thinking>", "</thinking>");
      }}
  );

  /**
   * Private constructor to prevent instantiation.
   */
  private AiResponseCleaner() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Clean AI response by removing reasoning and multiple fenced code blocks.
   *
   * @param input AI response.
   *
   * @return The cleaned response.
   */
  public static String cleanResponse(String input) {
    if (input != null) {
      // Think blocks go first, so fences inside the reasoning are never extracted.
      input = stripThinkBlocks(input);
      input = extractFencedContent(input);
    }

    return input;
  }

  /**
   * Extract all code blocks as delimited by "```".
   * <p>
   * Content placed outside the blocks is ignored.
   *
   * @param input The input string potentially containing multiple fenced code blocks.
   * @return The concatenated content found within all valid fenced code blocks.
   */
  private static String extractFencedContent(String input) {
    StringBuilder content = new StringBuilder();
    if (input != null) {
      int start = -1;
      int end = -1;
      int searchFrom = 0;
      int startFence;

      // Iterate through the string to find and extract *all* fenced content
      do {
        // Look for the next opening fence starting from the position after the last block
        startFence = input.indexOf(CODE_FENCE, searchFrom);

        if (startFence != -1) {
          // Look for the closing fence starting after the opening one
          end = input.indexOf(CODE_FENCE, startFence + CODE_FENCE.length());

          if (end != -1) {
            // 1. Determine where the actual code content starts (immediately after the opening fence line)
            int tempStartContent = -1;
            // The search starts at the fence, so an info string such as "```xml" is skipped:
            // "x```xml\n<a/>\n```y" yields "<a/>\n". The newline search is not bounded by the
            // closing fence. In "```a```\nb" the start falls past end, and nothing is appended.
            int newlineAfterOpenFence = input.indexOf('\n', startFence);

            if (newlineAfterOpenFence != -1) {
              tempStartContent = newlineAfterOpenFence + 1;
            } else {
              // If no newline is found, the content starts right after the '```'
              tempStartContent = startFence + CODE_FENCE.length();
            }

            // 2. Check that the code starts and ends appropriately
            if (tempStartContent != -1 && tempStartContent < end) {
              content.append(input.substring(tempStartContent, end));
            }
          }

        }

        // Next search starts right after the closing fence
        searchFrom = end + CODE_FENCE.length();

      } while (startFence != -1 && end != -1);
    }

    // Fallback: If we didn't find any complete code blocks, return the original input.
    return content.length() == 0 ? input : content.toString();
  }

  /**
   * Removes the Thinking block from the response.
   *
   * @param input the response.
   *
   * @return the response without the think block
   */
  private static String stripThinkBlocks(String input) {
    for (Map.Entry<String, String> tagPair : THINK_TAG_PAIRS.entrySet()) {
      // Only the first occurrence of each pair is removed. The closing tag is searched from the
      // start, so a closing tag before the opening one leaves the text unchanged.
      int start = input.indexOf(tagPair.getKey());
      if (start != -1) {
        int end = input.indexOf(tagPair.getValue());
        if (end != -1 && end > start) {
          String head = input.substring(0, start);
          String tail = input.substring(end + tagPair.getValue().length());
          // The text is trimmed only when a block was actually removed.
          input = (head + tail).trim();
        }
      }
    }

    return input;
  }
}
