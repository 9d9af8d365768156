package ro.dalvetec.annotations.obfuscate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type whose names must be kept by the obfuscator, with the level kept for each kind of member.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface SkipObfuscate {
  /** The level for the type and its inner classes. */
  SkipLevel classes() default SkipLevel.PUBLIC;
  /** The level for fields. */
  SkipLevel fields() default SkipLevel.PUBLIC;
  /** The level for methods. */
  SkipLevel methods() default SkipLevel.PUBLIC;
}
