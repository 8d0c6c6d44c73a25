/*
 * Plain holder exposing a public, mutable list of string names.
 */
package data.model;

import java.util.List;

@SuppressWarnings("unused")
public class StringHolder {

  public List<String> names;
}
