/*
 * Builds toString texts of the form SimpleName{a=1, b=2}: describe starts the text with the
 * class's simple name, and each add on the returned Description appends one pair.
 */
package com.estimote.sdk.common;

/** Builds "Name{key=value, ...}" texts for toString. */
public final class Descriptions {
  private Descriptions() {
  }

  public static Description describe(Object object) {
    return new Description(object.getClass().getSimpleName());
  }

  public static final class Description {
    private final StringBuilder text;
    /**
     * The separator is empty before the first add and ", " after it, so pairs never get a leading
     * comma; with no adds the text is just Name{}.
     */
    private String separator = "";

    Description(String name) {
      text = new StringBuilder(name).append('{');
    }

    public Description add(String name, Object value) {
      text.append(separator).append(name).append('=').append(value);
      separator = ", ";
      return this;
    }

    @Override public String toString() {
      return text + "}";
    }
  }
}
