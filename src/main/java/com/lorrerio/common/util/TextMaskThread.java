package com.lorrerio.common.util;

/**
 * After printing the prompt, run() keeps erasing the last character on the console until
 * stopMasking is called.
 */
public class TextMaskThread implements Runnable {
  
  /**
   * This field is written by one thread and read by another without volatile, so the loop is not
   * guaranteed to see the stop.
   */
  private boolean maskText;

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
