/*
 * Handles the registration form's commands and reports the outcome through a shared one-element
 * int array. The array gets 1 after OK when the first two fields are non-blank, and 2 after
 * cancel. When the first mode flag is set, five fields are read, otherwise two. The trimmed values
 * are stored in RegistrationDialog.credentials.
 */
package com.jalrorel.game.musaicbox;

final class FormSubmitListener implements CommandHandler {
   final int[] result;

   FormSubmitListener(int[] resultReference) {
      this.result = resultReference;
   }

   @Override
   public final void onCommand(TextStyle command) {
      if(command == RegistrationDialog.okCommand) {
         RegistrationDialog.modeChoice.getSelectedFlags(RegistrationDialog.modeFlags);
         String[] formValues = new String[RegistrationDialog.modeFlags[0]?5:2];

         for(int i = 0; i < formValues.length; ++i) {
            formValues[i] = ((TextInput)RegistrationDialog.form.get(RegistrationDialog.fieldIndices[i])).getString().trim();
         }

         // If either of the first two fields is blank, the result stays unchanged and no
         // credentials are stored, so the form stays open.
         if(formValues[0].length() > 0 && formValues[1].length() > 0) {
            this.result[0] = 1;
            RegistrationDialog.credentials = formValues;
         }
      } else if(command == RegistrationDialog.cancelCommand) {
         this.result[0] = 2;
      }

   }
}
