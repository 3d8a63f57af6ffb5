/*
 * Pairs a string key with any object; equals and hashCode look only at the key's hash code, which
 * is how PriorityList matches entries.
 */
package org.renbevex.lang;

import java.io.Serializable;

public final class Entry implements Serializable {

  final String key;
  final Object obj;

  public <T> Entry(String key, T obj) {
    if (key == null) {
      throw new NullPointerException("key is null");
    }
    this.key = key;
    this.obj = obj;
  }

  /**
   * The key doubles as the stored object.
   */
  public Entry(String key) {
    this.key = key;
    this.obj = key;
  }

  public String getKey() {
    return key;
  }

  public <T> T getObj() {
    return (T) obj;
  }

  @Override
  public boolean equals(Object obj) {
    if ((obj instanceof Entry) && hashCode() == obj.hashCode()) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return 29 * 3 + (this.key != null ? this.key.hashCode() : 0);
  }


}
