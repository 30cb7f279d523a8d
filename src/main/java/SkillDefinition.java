/**
 * Plain data holder for one skill; the constructor stores the cost in ct and the damage in power,
 * while energyGain is never set here and stays 0.
 */
public class SkillDefinition {
  public int id;
  public String name;
  public int level;
  public int ct;
  public int power;
  public int energyGain;
  public int range;
  public String description;

  public SkillDefinition(int id, String name, int level, int cost, int damage, int range, String description)
  {
    this.id = id;
    this.name = name;
    this.level = level;
    this.ct = cost;
    this.power = damage;
    this.range = range;
    this.description = description;
  }
}
