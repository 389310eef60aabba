/*
 * Tests the OMSL sketch against the OmslServer stub. serve() writes a temporary store of two
 * questions and four opinions, starts the stub on a free port and routes the JDK's HTTP traffic to
 * it. Each test starts its own sketch with start() and steps draw() with frame(), then edits the
 * store or the pool and checks pool contents, flags and velocities. The store files and the stub's
 * record of sent lines are shared by all tests, so lines appended by one test stay for later ones.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import processing.core.PApplet;
import processing.core.PVector;
import processing.event.MouseEvent;

/**
 * Bounds each test, including the polling loops in start() and frame(), to 30 seconds.
 */
@Timeout(30)
class OMSLTest {
	static Path store;

	@BeforeAll
	static void serve() throws Exception {
		store = Files.createTempDirectory("store");
		Files.writeString(store.resolve("questions.txt"), "Tea or coffee?\nCats or dogs?\n");
		Files.writeString(store.resolve("opinions.txt"), "0\tTea\tAl\tBonn\t30\n1\tDogs\tBo\tRome\t20\n0\tCoffee\tCy\tOslo\t41\n1\tCats\tDi\tLima\t52\n");
		// Port 0 makes the OS pick a free port; it is closed so that the stub can bind the same
		// number.
		ServerSocket free = new ServerSocket(0);
		String port = "" + free.getLocalPort();
		free.close();
		OmslServer.main(new String[] {port, store.toString()});
		// With these proxy properties, GetRequest's URL.openStream sends every plain HTTP request
		// to the stub, whatever host the URL names.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", port);
	}

	// Starts the sketch as main() does, then holds its loop so that frame() runs one draw() at a time.
	static OMSL start() throws Exception {
		OMSL s = new OMSL();
		PApplet.runSketch(new String[] {"OMSL"}, s);
		// Two frames mean setup() and at least one draw() have run.
		while (s.frameCount < 2)
			Thread.sleep(10);
		s.noLoop();
		Thread.sleep(100);
		return s;
	}

	static void frame(OMSL s) throws Exception {
		int f = s.frameCount;
		// redraw() asks for a single draw(); waiting for frameCount to move makes each call cover
		// one frame.
		s.redraw();
		while (s.frameCount == f)
			Thread.sleep(2);
	}

	@Test
	void startShowsAQuestionOfTheStoreWithItsOpinions() throws Exception {
		OMSL s = start();
		assertEquals(s.q_id, List.of("Tea or coffee?", "Cats or dogs?").indexOf(s.q));
		List<String> want = Files.readAllLines(store.resolve("opinions.txt")).stream()
			.filter(l -> l.startsWith(s.q_id + "\t")).map(l -> l.substring(2)).toList();
		assertEquals(want, s.pool.stream().map(o -> String.join("\t", o.opinion, o.name, o.city, o.age)).toList());
	}

	@Test
	void aNewOpinionComesInWhileTheOthersMakeWay() throws Exception {
		OMSL s = start();
		int n = s.pool.size();
		for (int i = 0; i < 100; i++)
			frame(s);
		assertEquals(n, s.pool.size()); // check.php said false
		Files.writeString(store.resolve("opinions.txt"), s.q_id + "\tMilk\tEd\tNice\t9\n", StandardOpenOption.APPEND);
		for (int i = 0; i < 100 && s.pool.size() == n; i++) {
			s.pool.forEach(o -> o.pos.set(300, 450)); // away from the edges, which end a push
			frame(s);
		}
		assertEquals(n + 1, s.pool.size());
		OMSL.opinion o = s.pool.get(n);
		assertTrue(o.opinion.equals("Milk") && o.snap_center && s.spawning);
		assertTrue(s.pool.subList(0, n).stream().allMatch(p -> p.push));
		// a second one within the spawn window: neither stays at the centre after it
		Files.writeString(store.resolve("opinions.txt"), s.q_id + "\tTea\tFe\tBern\t8\n", StandardOpenOption.APPEND);
		for (int i = 0; i < 100 && s.pool.size() == n + 1; i++)
			frame(s);
		// Zeroing the timer ends the spawn window on the next frame.
		s.spawn_timer = 0;
		frame(s);
		assertFalse(s.spawning || o.snap_center || s.pool.get(n + 1).snap_center);
	}

	@Test
	void aMousePressPushesEveryOpinionOutward() throws Exception {
		OMSL s = start();
		s.pool.forEach(o -> o.pos.set(200, 300));
		s.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 10, 10, PApplet.LEFT, 1));
		for (int i = 0; i < 5; i++)
			frame(s);
		PVector centre = new PVector(300, 450);
		assertTrue(s.pool.stream().allMatch(o -> o.push && o.pos.dist(centre) > 200));
	}

	@Test
	void anOpinionAtAnEdgeStopsBeingPushedAndDriftsBackIn() throws Exception {
		OMSL s = start();
		s.pool.clear();
		// Each point is 5 pixels from one edge: left, top, right, then bottom.
		for (float[] at : new float[][] {{5, 450}, {300, 5}, {595, 450}, {300, 895}}) {
			OMSL.opinion o = s.new opinion("a", "b", "c", "d", new PVector(at[0], at[1]));
			o.push = true;
			s.pool.add(o);
		}
		frame(s);
		List<OMSL.opinion> p = s.pool;
		// Each expected velocity points back inward, for example +0.1 in x at the left edge.
		assertArrayEquals(new float[] {.1f, .1f, -.1f, -.1f}, new float[] {p.get(0).vel.x, p.get(1).vel.y, p.get(2).vel.x, p.get(3).vel.y});
		assertTrue(p.stream().noneMatch(o -> o.push));
	}
}
