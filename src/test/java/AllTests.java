import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The game starts once for the whole run, so the start-up test goes first and quitting last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ StartupTest.class, MenuTest.class, BattleTest.class, DrawQueueTest.class, StoryTest.class, BattleEndTest.class, ExitTest.class })
public class AllTests {
}
