package ro.dalvetec.quickfix;

/**
 * The kinds of quick fix; each kind has its own icon.
 */
public enum QuickFixType {
  /** CHANGE_REFERENCE_QF. */
  CHANGE_REFERENCE_QF,
  /** FUNCTION_PARAM_QF. */
  FUNCTION_PARAM_QF,
  /** TEMPLATE_PARAM_QF. */
  TEMPLATE_PARAM_QF,
  /** GLOBAL_PARAM_QF. */
  GLOBAL_PARAM_QF,
  /** GLOBAL_VARIABLE_QF. */
  GLOBAL_VARIABLE_QF,
  /** LOCAL_VARIABLE_QF. */
  LOCAL_VARIABLE_QF,
  /** TEMPLATE_QF. */
  TEMPLATE_QF,
  /** FUNCTION_QF. */
  FUNCTION_QF,
  /** ATTRIBUTR_SET_QF. */
  ATTRIBUTR_SET_QF,
  /** CHARACTER_MAP_QF. */
  CHARACTER_MAP_QF,
  /** TARGET_QF. */
  TARGET_QF,
  /** DELETE_QF. */
  DELETE_QF,
  /** ELEMENT_QF. */
  ELEMENT_QF,
  /** ADD_QF. */
  ADD_QF,
  /** REPLACE_QF. */
  REPLACE_QF,
  /** REPLACE_TEXT_QF. */
  REPLACE_TEXT_QF,
  /** MIX_QF. */
  MIX_QF,
  /** IGNORE_QF. */
  IGNORE_QF,
  /** UNIGNORE_QF. */
  UNIGNORE_QF,
  /** A fix contributed from outside. */
  CUSTOM_QF
}
