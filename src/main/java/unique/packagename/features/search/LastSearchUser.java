/*
 * Caches the outcome of the most recent number lookup so callers can tell whether it needs
 * repeating. The synchronized setters store the number together with a login, NON_VIPPIE_USER or
 * SIP_NOT_FOUND. getSipOnVippieNumber returns that result only when the normalized query equals
 * the stored number. A new instance starts with no number, with SIP_NOT_FOUND, and with the search
 * marked as in progress.
 */
package unique.packagename.features.search;

import com.jalvatra.util.Log;

import unique.packagename.sip.SipContactsSynchronizationManager;

public class LastSearchUser
{
   public final static String SIP_NOT_FOUND = "sip_not_found";
   public static final String NON_VIPPIE_USER = "non_vippie_user";
   private String sipNumber = SIP_NOT_FOUND;
   private String number;
   private boolean searchInProgress = true;
   
   private void setSip(String newNumber)
   {
      
      Log.d(String.format("LastSearchUser: sipNumber changed form %s to %s", sipNumber, newNumber));
      sipNumber = newNumber;
   }

   public synchronized void setNonVippieUser(String newNumber)
   {
      number = cleanNumber(newNumber);
      setSip(NON_VIPPIE_USER);
   }

   public synchronized void setUser(FoundUser mFoundUser)
   {
      // A null user or login "0" counts as not found. In that case the stored number is left as it
      // was, so an earlier number becomes paired with SIP_NOT_FOUND.
      if (mFoundUser != null && !mFoundUser.getLogin().equals("0"))
      {
         setSip("" + mFoundUser.getLogin());
         // The number is stored as the user record gives it, not cleaned. Lookups compare it with
         // the output of SipContactsSynchronizationManager.prepareNumber.
         number = mFoundUser.getPhoneNumber();
      } else
      {
         setSip(SIP_NOT_FOUND);
      }
   }
   

   public synchronized String getSipOnVippieNumber(String checkNumber)
   {  
      if(SipContactsSynchronizationManager.prepareNumber(checkNumber).equals(number))
         return sipNumber;
      else
         return SIP_NOT_FOUND;
   }

   public synchronized boolean isSearchInProgress()
   {
      Log.d("LastSearchUser: search in progress?: " + searchInProgress);
      return searchInProgress;
   }

   public synchronized void setSearchInProgress(boolean inProgres)
   {
      Log.d("LastSearchUser: set search in progress to: " + inProgres);
      searchInProgress = inProgres;
   }
   
   public boolean alreadyHaveResultForNumber(String phoneNumber)
   {
      phoneNumber = cleanNumber(phoneNumber);
      // True when a login or NON_VIPPIE_USER is cached for this number. NON_VIPPIE_USER already
      // differs from SIP_NOT_FOUND, so it passes the first test. The result is false when the
      // number does not match or the cached value is SIP_NOT_FOUND.
      boolean isAlreadyDestermined = getSipOnVippieNumber(phoneNumber).equals(SIP_NOT_FOUND) == false 
            || getSipOnVippieNumber(phoneNumber).equals(NON_VIPPIE_USER); 
      
      Log.d("LastSearchUser: already have result for nubmer: " + phoneNumber + " :" + isAlreadyDestermined);
      return isAlreadyDestermined;
   }
   
   private String cleanNumber(String phoneNumber)
   {
      // "\\D" drops every non-digit, so "+48 12-345" becomes "4812345". A null argument throws
      // NullPointerException.
      return phoneNumber.replaceAll("\\D", "");
   }
}
