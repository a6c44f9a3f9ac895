package unnamed;

/**
 * Passes 16-bit big-endian audio from upstream through an echo (delay line with feedback). The
 * effect starts bypassed.
 */
public final class EchoEffect implements SoundSource {

  public boolean bypassed=true;
  public SoundSource upstream;
  private double wet_mix_percent=50; // 0 to 100%
  private double feedback_percent;
  /**
   * Three seconds at 22050 samples per second (66150 samples), so the longest delay of 2000 ms
   * (44100 samples) always fits.
   */
  private short[] delay_buffer=new short[22050*3];
  private int read_index=0;
  private int write_index=0;
  
  public EchoEffect() {
    setDelay(50);
    setFeedback(10);
  }
  
  /*
   * Fill the buffer from upstream and process its 64 samples in place.
   * Return the number of bytes processed.
   */
  @Override
  public final int process(byte[] buffer) {
      upstream.process(buffer);
      
      // Samples are big-endian: high byte at jj, low byte at jj+1. The low byte is masked so its
      // sign does not carry into the high byte.
      int jj=0;
      
      // For each 16-bit sample in buffer
      for(int ii=0; ii<64; ii++) {
        
        // Convert to short
        short v=(short)((buffer[jj]<<8)+(buffer[jj+1]&255));
        
        // The echo is applied only while not bypassed
        if(!bypassed) {
          short out=delay_buffer[read_index++];
          short mixed=(short)((100-wet_mix_percent)*v/100.+wet_mix_percent*out/100.);
          // Store input plus delayed signal as feedback
          delay_buffer[write_index++]=(short)(out*feedback_percent/100.+v);
          // Wrap
          read_index%=delay_buffer.length;
          write_index%=delay_buffer.length; 
          v=(short)(mixed*.95);
        }
         
        // Convert back
        buffer[jj++]=(byte)(v>>8);
        buffer[jj++]=(byte)(v&255);
      }
      
      // 64 samples of 2 bytes each.
      return 128;
  }
  
  /*
   * Set feedback percentage
   */
  public final void setFeedback(double feedback) {
    if(feedback<0) feedback=0;
    if(feedback>100) feedback=100;
    feedback_percent=feedback;
  }
  
  /*
   * Set delay time in milliseconds
   */
  public final void setDelay(int delay_ms) {
    if(delay_ms<=0) delay_ms=1;
    if(delay_ms>2000) delay_ms=2000;
    // At 22050 Hz, 50 ms gives 1102 samples (1102.5 truncated).
    int delay_samples=(int)(22050*(delay_ms*.001));
    // Move read index to delay period behind write index
    read_index=write_index-delay_samples;
    if(read_index<0) read_index+=delay_buffer.length;
  }
  
  
}
