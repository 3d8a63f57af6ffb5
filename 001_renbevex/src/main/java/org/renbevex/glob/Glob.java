package org.renbevex.glob;

import java.util.regex.Pattern;

/**
 * A compiled glob pattern: '*' matches any run of characters, '/' included, and '?' matches one
 * character; every other character matches itself.
 */
public class Glob {

  private final Pattern pattern;

  private Glob(Pattern pattern) {
    this.pattern = pattern;
  }

  /**
   * Compiles a glob pattern.
   *
   * @param glob the pattern, such as "*.class"
   * @return the compiled glob
   */
  public static Glob compile(String glob) {
    StringBuilder regex = new StringBuilder();
    int start = 0;
    for (int i = 0; i < glob.length(); i++) {
      char c = glob.charAt(i);
      if (c == '*' || c == '?') {
        // Each literal run is quoted so characters like '.' match only themselves; "*.class"
        // becomes quote("") + ".*" + quote(".class").
        regex.append(Pattern.quote(glob.substring(start, i))).append(c == '*' ? ".*" : ".");
        start = i + 1;
      }
    }
    regex.append(Pattern.quote(glob.substring(start)));
    // DOTALL lets '.' and '.*' match line terminators too, so '?' and '*' cover every character.
    return new Glob(Pattern.compile(regex.toString(), Pattern.DOTALL));
  }

  /**
   * Tells whether the whole text matches the pattern.
   *
   * @param text the text, such as a jar entry name
   * @return true if the pattern matches all of the text
   */
  public boolean matches(String text) {
    return pattern.matcher(text).matches();
  }

}
