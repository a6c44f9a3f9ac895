package unnamed;

/**
 * A note of a tune: a MIDI note number (69 is the A at 440 Hz) held for a number of beats.
 */
public final class Note {

	final int note;
	final int duration;

	public Note(int note, int duration) {
		this.note = note;
		this.duration = duration;
	}

	final double frequency() {
		// Equal temperament with 12 notes per octave: 81 gives 880 Hz, and 60 gives about 261.6
		// Hz.
		return 440.0 * Math.pow(2, (note - 69) / 12.0);
	}
}
