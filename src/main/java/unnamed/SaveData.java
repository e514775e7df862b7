/*
 * Holds one saved game as eleven plain fields, and every field has one getter and one setter. No
 * setter checks or converts what it is given, so negative numbers, empty strings and null are
 * stored unchanged. A new instance holds the Java defaults until something sets it: 0 for the
 * numbers, null for the strings and false for finished.
 */
package unnamed;

/** The record that SaveStore writes and reads. */
public final class SaveData {
  /**
   * A reader of a fresh or partly filled record must allow for null in name, place, note, owner
   * and scene, and for 0 in the number fields.
   */
  private int version;
  private int level;
  private String name;
  private String place;
  private String note;
  private int gold;
  private String owner;
  private String scene;
  private boolean finished;
  private int step;
  /**
   * Unlike the other number fields, timestamp is a long.
   */
  private long timestamp;

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPlace() {
    return place;
  }

  public void setPlace(String place) {
    this.place = place;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public int getGold() {
    return gold;
  }

  public void setGold(int gold) {
    this.gold = gold;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getScene() {
    return scene;
  }

  public void setScene(String scene) {
    this.scene = scene;
  }

  public boolean getFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public int getStep() {
    return step;
  }

  public void setStep(int step) {
    this.step = step;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
