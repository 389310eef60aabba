/*
 * A Processing sketch that fetches a comma-separated question list from a web host, picks one
 * question at random, loads its matching SVG image and downloads that question's answers as
 * drifting text objects. Each frame draws the question and polls the host every 100 frames for a
 * new answer. A new answer enters at the bottom and is pulled toward the centre in larger text,
 * while older ones are pushed outward, until a 500-frame spawn timer ends the effect. The inner
 * opinion class moves each answer using Perlin-noise drift plus centring or pushing offsets.
 */
import http.requests.GetRequest;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PShape;
import processing.core.PVector;

public class OMSL extends PApplet {



//timers
int timer = 100;
/**
 * Counts down the frames of the spawn effect; it starts at 500 and resets once below zero, so the
 * effect lasts about 501 frames.
 */
int spawn_timer= 500;
boolean spawning = false;
// question and question id
String q;
int q_id;

//graphics 
PShape qr;

//String array for question
String[] questions;

//ArrayList for all opinions
ArrayList<opinion> pool = new ArrayList<opinion>();

// font
PFont fredoka;

public void settings() {
	size(600, 900);
}

public void setup () {
	fredoka = createFont("FredokaOne-Regular.ttf", 32); //import font and set size to 32
	textFont(fredoka); //set it as the main font
	GetRequest get = new GetRequest("http://omsl-host.example/OMSL/question_list.php"); //get list of all questions
    get.send();
    questions = split(get.getContent(), ","); //split them by comma

    //select a random question
    q_id = (int)random(0, questions.length);
    // The SVG name is the question's index, e.g. index 3 loads "3.svg", so the files must follow
    // the list's order.
    qr = loadShape(q_id +".svg");
    //get selected question
    q = questions[q_id];

    //get all opinions for the chosen question
    GetRequest get_pool = new GetRequest("http://omsl-host.example/OMSL/submit/get.php?q=" + q_id); //request opinions
    get_pool.send();
    String[] lines = split(get_pool.getContent(), "||"); //spit out entries and convert to opinion objects
    // The last split piece is skipped, which is empty when every record ends with "||"; each
    // record needs four "¶" fields or tmp[3] fails.
    for(int i = 0; i < lines.length-1; i++) {
    	String[] tmp = split(lines[i], "¶"); 
    	pool.add(new opinion(tmp[0], tmp[1], tmp[2], tmp[3]));

    }
	
}
public void draw() {
	background(255);

	//Title text
	textAlign(CENTER);
	textSize(33);
	fill(0, 0, 0);
	text(q, width/2, 80);

	//Timer to check for new submissions
	timer--;
	// The reply "false" means no new answer; anything else is read as one four-field record.
	if(timer <=0) {
		timer = 100;
		GetRequest get = new GetRequest("http://omsl-host.example/OMSL/submit/check.php?q=" + q_id);
    	get.send();
    	if(!get.getContent().equals("false")) {
    	String[] post = split(get.getContent(), "¶");
    	opinion op = new opinion(post[0], post[1], post[2], post[3], new PVector(width/2, height-20));
    	op.snap_center = true;
    	spawning = true;
    	// Older opinions are pushed away from the centre, while the new one, appended after this
    	// loop, is pulled in.
    	for(int i = 0; i < pool.size(); i++) {
    		pool.get(i).push = true;
    		pool.get(i).snap_center = false; // only the newest snaps to the centre
    	}
    	println(op.name);
    	pool.add(op);	

    	}
	}


	if(spawning) {
		spawn_timer--;
		println(spawn_timer);
		if(spawn_timer < 0) {
			spawn_timer = 500;
			println("reset");
			for(int i = 0; i < pool.size(); i++) {
	    		pool.get(i).push = false;
	    	}
	    	// The newest opinion is last in the list, so its centring stops with the effect.
	    	pool.get(pool.size()-1).snap_center = false;
			spawning = false;
		}

	}

	textSize(15);
	for(int i = 0; i < pool.size(); i++) {
		// Only the newest entry is enlarged, and it is drawn last, so later entries are never
		// affected.
		if(i == pool.size()-1 && spawning)
			textSize(25);
		pool.get(i).draw();
	}

	//qr image design
	fill(255);
	stroke(255);

	// The white square hides any opinion drifting behind the image.
	rect(width-140, height-140, 140, 140);
	shape(qr, width-120, height-120, 100, 100);


	
	


}

public void animatePost() {
	
}
/**
 * Clicking pushes everything outward; each opinion's push ends when it reaches the 20 px edge
 * margin.
 */
public void mousePressed() {
	for(int i = 0; i < pool.size(); i++) {
		pool.get(i).push = true;
	
	}
}

class opinion {

	PVector pos;
	PVector vel = new PVector(0, 0);
	PVector s_c = new PVector(0, 0);
	float t = 0;
	/**
	 * Random noise offsets give each opinion its own drift path.
	 */
	float tx = random(0, 200), ty = random(100,500);

	String opinion;
	String name;
	String city;
	String age;

	boolean snap_center = false;
	boolean spawning = false;
	boolean push = false;


	opinion (String op, String n, String cit, String ag, PVector posi) {
		pos = posi;
		opinion = op;
		name = n;
		city = cit;
		age = ag;
	}

	opinion (String op, String n, String cit, String ag) {
		pos = new PVector(random(width), random(height));
		opinion = op;
		name = n;
		city = cit;
		age = ag;
	}

	public void draw() {
		t+=0.5f;
		// t rises by 0.5, so a new drift velocity is taken every 10 calls.
		if(t % 5 == 0) {
		tx += 0.2f;
		ty += 0.2f;
		vel.x = (noise(tx/4)-0.49f)*10;
		vel.y = (noise(ty/4)-0.49f)*10;	
		}
		
		if(spawning) {
			s_c.y = -2;
		}
 
		// Each frame covers 1/15 of the remaining distance, e.g. 150 px away moves 10 px; push
		// below overrides this and moves 1/20 outward.
		if(snap_center) {
			s_c.x =  (width/2 - pos.x)/15;
			s_c.y =  (height/2 - pos.y)/15;
			
		} else {
			s_c.x = 0;
			s_c.y = 0;
		}

		if(push) {
			s_c.x = -(width/2 - pos.x)/20;
			s_c.y = -(height/2 - pos.y)/20;
			
		}

		pos.add(s_c);

		// Near an edge the velocity turns slightly inward and pushing stops.
		if(pos.x < 20) {
			vel.x = 0.1f;
			push = false;
		}
		if(pos.y < 20) {
			vel.y = 0.1f;
			push = false;
		}
		if(pos.x > width-20) {
			vel.x = -0.1f;
			push = false;
		}
		if(pos.y > height-20) {
			vel.y = -0.1f;
			push = false;
		}
		pos.add(vel);
		fill(255, 0, 0);
		text(opinion, pos.x, pos.y);
		
		
	}

}
	public static void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "OMSL" };
		if (passedArgs != null) {
		PApplet.main(concat(appletArgs, passedArgs));
		} else {
		PApplet.main(appletArgs);
		}
	}
}
