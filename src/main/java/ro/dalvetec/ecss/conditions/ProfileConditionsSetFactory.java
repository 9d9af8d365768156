package ro.dalvetec.ecss.conditions;

import java.util.List;

/**
 * Gives the profiling attributes (conditions) declared for the current document type.
 */
public interface ProfileConditionsSetFactory {

  /**
   * @return The declared profiling attributes, never null.
   */
  List<ProfileConditionInfoPO> getConditionInfos();
}
