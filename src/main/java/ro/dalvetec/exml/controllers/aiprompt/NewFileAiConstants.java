package ro.dalvetec.exml.controllers.aiprompt;

/**
 * Constants used in the integration with the new file for AI dialog.
 */
public interface NewFileAiConstants {
  /**
   * Create new file from scratch.
   */
  String GENERATE_NEW_FILE_ACTION = "pseudoaction.generate.new.file.from.template";
  /**
   * Key used when sending the template description.
   */
  String TEMPLATE_DESCRIPTION_KEY = "templateDescription";
  /**
   * Key used when sending the template content in the request.
   */
  String TEMPLATE_CONTENT_KEY = "templateContent";
  /**
   * The prompt key.
   */
  String PROMPT_KEY = "prompt";
  /**
   * Format used when building the details/instruction prompt for the LLM.
   * <p>Arguments order: 0-Original template description; 1-Template; 2-User instructions
   */
  String DETAILS_PROMPT_FORMAT = "#Template description#\n{0}\n\n#Template#\n{1}\n\n#Details and/or instructions#\n{2}";
  /**
   * Format used when building the chat message for the LLM.
   * <p>Arguments order: 0-Template content; 1-Prompt for AI; 2-URL where to save.
   */
  String PROMPT_MESSAGE_FORMAT = "#Template content#\n{0}\n\n#Prompt for AI#\n{1}\n\n#URL where to save#\n{2}";
  /**
   * Message sometimes passed as exception message.
   */
  String CANCELLED_MESSAGE = "Cancelled by user";
  /**
   * User role for chat integration.
   */
  String USER_ROLE = "user";
  /**
   * The content key to put in the messages for chat LLM.
   */
  String CONTENT_KEY = "content";
  /**
   * The role of the chat message.
   */
  String ROLE_KEY = "role";
}
