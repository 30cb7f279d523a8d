import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The SMS pack demo: the battle's three SMS purchases to choose from, each sent through the same
 * billing service, with its answer shown below the list.
 */
public class SmsPackDemoForm extends Form implements CommandListener {
   private static final String[] CODES = {"01", "04", "10"};
   private static final int[] INDEXES = {1, 4, 10};
   private ChoiceGroup packs = new ChoiceGroup("短信包", ChoiceGroup.EXCLUSIVE, new String[]{"9999金钱", "复活", "消灭全部敌人"}, null);
   private StringItem answer = new StringItem("结果", "");
   private Command buy = new Command("购买", Command.OK, 1);
   private Command exit = new Command("退出", Command.EXIT, 2);

   public SmsPackDemoForm() {
      super("短信包演示");
      append(this.packs);
      append(this.answer);
      addCommand(this.buy);
      addCommand(this.exit);
      setCommandListener(this);
   }

   public void commandAction(Command c, Displayable d) {
      if (c == this.exit) {
         GameMidlet.shutdown();
      } else {
         int i = this.packs.getSelectedIndex();
         this.answer.setText(GameUtil.buyItem(CODES[i], GameCanvas.accountInfo, INDEXES[i]) ? "购买成功" : "购买失败");
      }
   }
}
