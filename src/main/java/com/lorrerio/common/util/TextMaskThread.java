package com.lorrerio.common.util;

/**
 * After printing the prompt, run() keeps erasing the last character on the console until
 * stopMasking is called.
 */
public class TextMaskThread implements Runnable {
  
  /**
   * This field is written by one thread and read by another, so it is volatile to let the loop
   * see the stop.
   */
  private volatile boolean maskText;

  public TextMaskThread(String prompt) {
    System.out.print(prompt);
  }

  public void run()
  {
    this.maskText = true;

    while (this.maskText) {
      System.out.print("\b \b");
      try {
        Thread.currentThread(); Thread.sleep(1L);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }

    }

  }

  public void stopMasking()
  {
    this.maskText = false;
  }
}
