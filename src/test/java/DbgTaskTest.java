import org.junit.Test;
public class DbgTaskTest {
    @Test
    public void dbg() {
        Host.start();
        System.out.println("player " + (GameScreen2.currentState.x>>8) + "," + (GameScreen2.currentState.y>>8) + " cam " + (GameScreen2.cameraBoundsBufB[0]>>8) + "," + (GameScreen2.cameraBoundsBufB[1]>>8)+ ","+ (GameScreen2.cameraBoundsBufB[2]>>8)+ "," + (GameScreen2.cameraBoundsBufB[3]>>8));
        GameObject b = GameScreen2.getObject(50);
        System.out.println("board " + (b.bounds[0]>>8) + "," + (b.bounds[1]>>8) + "," + (b.bounds[2]>>8) + "," + (b.bounds[3]>>8) + " state3 " + Task.findTask(100).state3 + " frame " + GameCanvas.frameCount);
    }
}
