package ro.dalvetec.contentcompletion.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.junit.jupiter.api.Test;

import ro.dalvetec.componentscollector.components.CollectedComponent;
import ro.dalvetec.componentscollector.components.ComponentType;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;

/**
 * Ant property completion inside an open <code>${</code>.
 */
public class AntPropertyCompletionTest {

  @Test
  public void propertiesOfferedInsideOpenReference() {
    AntPropertyCompletion completion = new AntPropertyCompletion(new AntContext() {
      @Override
      public List<CollectedComponent> getComponents(ComponentType type) {
        return Collections.emptyList();
      }

      @Override
      public AntTransformationScenario getScenario() {
        return null;
      }
    });
    CIValue[] values = completion.getPossibleValues(context("${ba"));
    assertNotNull(values);
    CIValue basedir = find(values, "basedir");
    assertEquals("basedir}", basedir.getInsertString());
    assertNotNull(find(values, "java.version"));
    // Outside a property reference nothing is offered.
    assertNull(completion.getPossibleValues(context("plain")));
  }

  private static CIValue find(CIValue[] values, String name) {
    for (CIValue v : values) {
      if (name.equals(v.getValue())) {
        return v;
      }
    }
    return null;
  }

  private static WhatPossibleValuesHasAttributeContext context(String valueBeforeCaret) {
    return new WhatPossibleValuesHasAttributeContext() {
      @Override
      public Stack getElementStack() {
        return new Stack();
      }

      @Override
      public String getAttributeName() {
        return "message";
      }

      @Override
      public ContextElement getParentElement() {
        return new ContextElement("echo", null, null);
      }

      @Override
      public String getCurrentValuePrefix() {
        return valueBeforeCaret;
      }

      @Override
      public String getCurrentValueBeforeActivationChar() {
        return valueBeforeCaret;
      }

      @Override
      public List executeXPath(String xpath, String[][] namespaces, boolean relativeToContext) {
        return null;
      }
    };
  }
}
