/*
 * Base dialog for entering a group name; subclasses supply save. onCreate inflates the edit_group
 * layout, fills in the original name when editing, and wires the OK and Cancel buttons. On OK, an
 * unchanged name just closes the dialog. Otherwise the name is checked for emptiness, then against
 * GroupUtil, then against existing groups in the contacts provider, and only then passed to save.
 * A failed check shows a toast and leaves the dialog open so the name can be corrected.
 */
package com.valletix.android;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valletix.android.exceptions.DuplicateKeyException;
import com.valletix.android.exceptions.EmptyKeyException;
import com.valletix.util.StringUtil;

abstract class AbstractEditGroupDialog extends Dialog
{
   private final int _titleID;
   /**
    * Null when adding; when editing, the name the field starts with and the baseline that
    * isChanged compares against.
    */
   private final String _originalGroupName; 
   
   /**
    * Adding path: with no original name, isChanged is always true, so every OK press validates and
    * saves.
    */
   public AbstractEditGroupDialog(Context context, int titleID)
   {
      this(context, titleID, null);
   }

   public AbstractEditGroupDialog(Context context, int titleID, String originalGroupName)
   {
      super(context);
      this._titleID = titleID;
      this._originalGroupName = originalGroupName;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.edit_group);
      setTitle(_titleID);
      
      if(_originalGroupName != null)
      {
         getGroupEdit().setText(_originalGroupName);
      }
      
      View okView = findViewById(R.id.group_edit_ok);
      final Context context = getContext();
      okView.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            String groupName = getGroupName();
            
            try
            {
               if(isChanged()) //only validate and save when the name changed
               {
                  validateGroupName(groupName);
                  save(groupName);
               }
               // Reached only when no check or save threw, so a failing name keeps the dialog
               // open.
               dismiss();
            }
            catch(DuplicateKeyException e)
            {
               String message = context.getString(R.string.duplicate_group_name, groupName);
               Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            catch(EmptyKeyException e)
            {
               String message = context.getString(R.string.empty_group_name);
               Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            catch(IllegalArgumentException e)
            {
               // The exception's own message is passed into the toast text as the reason.
               String message = context.getString(R.string.illegal_group_name, groupName,e.getMessage());
               Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
         }
      });
      
      View cancelView = findViewById(R.id.group_edit_cancel);
      cancelView.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            dismiss();
         }
      });
   }

   abstract protected void save(String groupName);

   protected String getGroupName()
   {
      EditText groupEdit = getGroupEdit();
      return groupEdit.getText().toString();
   }
   
   protected EditText getGroupEdit()
   {
      return (EditText) findViewById(R.id.group_edit);
   }

   /**
    * Checks run from cheapest to costliest: the empty test, then the GroupUtil rules, then a
    * provider query. The first failure throws and skips the rest.
    */
   protected void validateGroupName(String groupName) throws DuplicateKeyException, EmptyKeyException,
         IllegalArgumentException
   {
      if (StringUtil.isEmpty(groupName))
      {
         throw new EmptyKeyException();
      }
      
      GroupUtil.validateGroupName(groupName);

      Cursor cursor = null;
      try
      {
         ContentResolver contentResolver = getContext().getContentResolver();

         // Exact-match lookup on the group name; only IDs are fetched because any row at all means
         // the name is taken.
         cursor = contentResolver.query(Contacts.Groups.CONTENT_URI, new String[] { Contacts.Groups._ID },
               Contacts.Groups.NAME + "=?", new String[] { groupName }, null);

         // A null cursor is treated as no match.
         if (cursor != null && cursor.moveToNext())
         {
            throw new DuplicateKeyException(groupName);
         }
      }
      finally
      {
         // Runs on both paths, including when the duplicate exception is thrown from inside the
         // try.
         if (cursor != null)
            cursor.close();
      }
   }

   /**
    * Example: editing "Work" and pressing OK with "Work" returns false, so nothing is validated or
    * saved. "work" returns true because equals is case-sensitive.
    */
   private boolean isChanged()
   {
      return _originalGroupName == null || !_originalGroupName.equals(getGroupName());
   }
}
