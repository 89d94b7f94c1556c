/*
 * Decides, after SetupTask lays out the screen, whether content setup starts, the agreement is
 * asked, or nothing happens.
 */
package com.briverix;

class StartupCheckRunnable implements Runnable {
  final SetupTask owner;

  StartupCheckRunnable(final SetupTask paramSetupTask){
    this.owner = paramSetupTask;
  }

  @Override
  public void run(){
    // checkStorageSpace is evaluated first, so its alert can appear even when the activity is
    // already initialized.
    if (this.owner.checkStorageSpace() && !this.owner.activity.initialized){
      // With the terms flag true, bundled assets start the copy and no assets show the agreement;
      // with the flag false nothing happens.
      if (MobileXPRT.getTermsAccepted() && this.owner.hasContentFiles()){
        new ContentCopyTask(this.owner).execute(new Void[0]);
      } else if (MobileXPRT.getTermsAccepted()){
        this.owner.activity.showAgreementDialog();
      }
    }
  }
}
