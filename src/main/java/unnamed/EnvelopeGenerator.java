/*
 * Generates an attack, decay, sustain and release amplitude envelope, one value per audio sample.
 * The caller sets trigger to start and releaseRequest to let go, then calls nextLevel once per
 * sample; nextLevel steps a state machine and returns the level. The setters turn milliseconds
 * into sample counts and per-sample steps. Decay and release steps depend on sustainLevel, so
 * setSustainLevel recomputes them from the stored times.
 */
package unnamed;

public class EnvelopeGenerator
{
  /**
   * Consumed in the idle state. In any other state it first forces a return to idle, so a
   * retrigger gives two zero samples before the attack restarts from 0.
   */
  boolean trigger = false;
  /**
   * Starts release from attack, decay or sustain; idle clears it, so a request made while idle is
   * dropped.
   */
  boolean releaseRequest = false;
  private int attackLength;
  private int decayLength;
  private int releaseLength;
  private double attackRate;
  private double decayStep;
  private double releaseStep;
  private int counter = 0;
  private EnvelopeState state = EnvelopeState.STATE_IDLE;
  private double sustainLevel = 0.0D;
  // Duration of one sample in seconds
  private double secondsPerSample = 0.000045351473922902495D;
  private int decayMs;
  private int releaseMs;
  
  /**
   * Call once per sample; the state only advances through these calls.
   */
  public final double nextLevel()
  {
    double level = 0.0D;
    switch (state)
    {
    case STATE_IDLE:
      releaseRequest = false;
      if (this.trigger)
      {
        this.trigger = false;
        counter = 0;
        state = EnvelopeState.STATE_ATTACK;
      }
      break;
    case STATE_ATTACK:
      if (trigger)
      {
        state = EnvelopeState.STATE_IDLE;
      }
      else if (releaseRequest)
      {
        releaseRequest = false;
        counter = 0;
        state = EnvelopeState.STATE_RELEASE;
      }
      else
      {
        // Ramps from 0 toward int(d)/d, which is at most 1. Example: 10 ms gives d = 220.5, so 221
        // samples end at 220/220.5.
        level = counter * attackRate;
        if (counter < attackLength)
          counter += 1;
        else
        {
          counter = 0;
          state = EnvelopeState.STATE_DECAY;
        }
      }
      break;
    case STATE_DECAY:
      if (trigger)
      {
        state = EnvelopeState.STATE_IDLE;
      }
      else if (releaseRequest)
      {
        releaseRequest = false;
        counter = 0;
        state = EnvelopeState.STATE_RELEASE;
      }
      else
      {
        // Example: sustain 0.5 and 100 ms give d = 2205 and a step of about 0.000227, so the level
        // falls from 1 to 0.5 over 2205 steps.
        level = 1.0D - counter * decayStep;
        if (counter < decayLength)
          counter += 1;
        else
          state = EnvelopeState.STATE_SUSTAIN;
      }
      break;
    case STATE_SUSTAIN:
      if (trigger)
      {
        state = EnvelopeState.STATE_IDLE;
      }
      else
      {
        level = sustainLevel;
        if (releaseRequest)
        {
          releaseRequest = false;
          counter = 0;
          state = EnvelopeState.STATE_RELEASE;
        }
      }
      break;
    case STATE_RELEASE:
      if (trigger)
      {
        state = EnvelopeState.STATE_IDLE;
      }
      else
      {
        // Release always starts from sustainLevel, even when requested during attack or decay; the
        // clamp keeps rounding from going below 0.
        double released = sustainLevel - counter * releaseStep;
        if (released < 0.0D)
          released = 0.0D;
        level = released;
        if (counter < releaseLength)
          counter += 1;
        else
          state = EnvelopeState.STATE_IDLE;
      }
      break;
    }
    // Every output is scaled by 0.98, so the peak is at most 0.98.
    return 0.98D * level;
  }
  
  /**
   * Clamped to 0..1. A time that was never set is stored as 0 and is reapplied here as the 1 ms
   * minimum.
   */
  public final void setSustainLevel(double level)
  {
    sustainLevel = (level < 0.0D ? 0.0D : level);
    sustainLevel = (sustainLevel > 1.0D ? 1.0D : sustainLevel);
    setDecayTime(decayMs);
    setReleaseTime(releaseMs);
  }
  
  /**
   * Clamped to 1..5000 ms and converted to samples; unlike decay and release, the attack time is
   * not kept for later recomputation.
   */
  public final void setAttackTime(int milliseconds)
  {
    if (milliseconds <= 0)
      milliseconds = 1;
    int clamped = milliseconds > 5000 ? 5000 : milliseconds;
    double d = 0.001D * clamped / secondsPerSample;
    attackLength = ((int)d);
    attackRate = (1.0D / d);
  }
  
  public final void setDecayTime(int milliseconds)
  {
    if (milliseconds <= 0)
      milliseconds = 1;
    if (milliseconds > 5000)
      milliseconds = 5000;
    decayMs = milliseconds;
    double d = 0.001D * milliseconds / secondsPerSample;
    decayLength = ((int)d);
    decayStep = ((1.0D - sustainLevel) / d);
  }
  
  public final void setReleaseTime(int milliseconds)
  {
    if (milliseconds <= 0)
      milliseconds = 1;
    if (milliseconds > 5000)
      milliseconds = 5000;
    releaseMs = milliseconds;
    double d = 0.001D * milliseconds / secondsPerSample;
    releaseLength = ((int)d);
    releaseStep = (sustainLevel / d);
  }
}
