/*
 * Holds a unit's stats, costs, text and offsets as one record, filled either from a binary stream
 * by readData or from another record by copyFrom. Both let DataRecord handle its own part through
 * super first, then work on these fields. readData's order has to match the stream layout exactly.
 * The static all array starts empty, and nothing in this class fills it.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class UnitData extends DataRecord {
   public int attack = 0;
   public int defense = 0;
   public int speed = 0;
   public int magic = 0;
   public int agility = 0;
   public int luck = 0;
   public int moveRange = 0;
   public int attackRange = 0;
   public boolean canFly = false;
   public static UnitData[] all = new UnitData[0];
   public int width = 0;
   public int height = 0;
   public int maxHp = 100;
   public int maxMp = 0;
   public boolean isBoss = false;
   public int cost = 0;
   public boolean isUnique = false;
   public int level = 1;
   /**
    * Sixteen zeros until readData or copyFrom replaces the array with one of the stored length.
    */
   public short[] frameIds = new short[16];
   public int price = 0;
   public int rarity = 2;
   public int mapId = 0;
   public String name = "";
   public String description = "";
   public AnimationData animation = null;
   public int offsetX = 0;
   public int offsetY = 0;

   /**
    * other must be a UnitData. The strings get new copies and the animation is copied when
    * present. frameIds gets a fresh array as long as the source's.
    */
   public void copyFrom(DataRecord other) {
      super.copyFrom(other);
      UnitData source = (UnitData)other;
      this.attack = source.attack;
      this.defense = source.defense;
      this.magic = source.magic;
      this.agility = source.agility;
      this.luck = source.luck;
      this.moveRange = source.moveRange;
      this.attackRange = source.attackRange;
      this.width = source.width;
      this.height = source.height;
      this.maxHp = source.maxHp;
      this.maxMp = source.maxMp;
      this.isBoss = source.isBoss;
      this.isUnique = source.isUnique;
      this.level = source.level;
      this.price = source.price;
      this.rarity = source.rarity;
      this.mapId = source.mapId;
      this.speed = source.speed;
      this.cost = source.cost;
      this.name = new String(source.name);
      this.description = new String(source.description);
      this.offsetX = source.offsetX;
      this.offsetY = source.offsetY;
      this.canFly = source.canFly;
      this.frameIds = new short[source.frameIds.length];
      GameUtil.copyArray(source.frameIds, 0, this.frameIds, 0, this.frameIds.length);
      if (source.animation != null) {
         this.animation = source.animation.copy(source.animation);
      } else {
         this.animation = source.animation;
      }

   }

   /**
    * Reads after DataRecord's part, in exactly this order. Numbers are sign-extended shorts from
    * -32768 to 32767, and the two booleans sit between them in the stream.
    */
   public void readData(DataInputStream in) {
      super.readData(in);

      // An IOException ends reading quietly, so fields read before it are updated and the rest
      // keep their previous values.
      try {
         this.width = in.readShort();
         this.height = in.readShort();
         this.attack = in.readShort();
         this.defense = in.readShort();
         this.speed = in.readShort();
         this.magic = in.readShort();
         this.agility = in.readShort();
         this.luck = in.readShort();
         this.moveRange = in.readShort();
         this.attackRange = in.readShort();
         this.maxHp = in.readShort();
         this.maxMp = in.readShort();
         this.isBoss = in.readBoolean();
         this.cost = in.readShort();
         this.isUnique = in.readBoolean();
         this.level = in.readShort();
         this.price = in.readShort();
         this.rarity = in.readShort();
         this.mapId = in.readShort();
         this.name = in.readUTF();
         this.description = in.readUTF();
         this.offsetX = in.readShort();
         this.offsetY = in.readShort();
         // A negative count throws NegativeArraySizeException, which the IOException handler does
         // not catch.
         this.frameIds = new short[in.readShort()];

         for(int i = 0; i < this.frameIds.length; ++i) {
            this.frameIds[i] = in.readShort();
         }
      } catch (IOException e) {
      }

   }
}
