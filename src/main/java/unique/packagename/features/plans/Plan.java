/*
 * Holds the data of one plan as a mutable bean that can travel through an Android Parcel, which is
 * how PlanInfoFragment receives it from intent extras. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order and with the same types. Any field added to one
 * must be added at the same position in the other, or every later field is read from the wrong
 * bytes. The tariff name list keeps the difference between null and present through a marker byte.
 */
package unique.packagename.features.plans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Plan implements Parcelable
{
    private int                  id;
    private String               description;
    private String               name;
    private int                  periodNumber;
    private double               periodCost;
    private double               startupCost;
    private boolean              active;
    private boolean              available;
    /**
     * Kept as an already formatted string, never parsed here; PlanInfoFragment fills it from the
     * purchase response and uses it as the second argument of the time-left text.
     */
    private String               expiredDate;
    /**
     * Set by PlanInfoFragment from parseTime; while null, the fragment shows an empty time-left
     * line.
     */
    private String               timeFormattedLeft;
    /**
     * Null means the names have not been loaded, and PlanInfoFragment then requests them from the
     * server. A non-null list, even an empty one, is shown as it is.
     */
    private ArrayList<String>    namesTariff;
    private boolean              isPeriodic;
    private int					 daysLeft;
    
    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getPeriodNumber()
    {
        return this.periodNumber;
    }

    public void setPeriodNumber(int periodNumber)
    {
        this.periodNumber = periodNumber;
    }

    public double getPeriodCost()
    {
        return this.periodCost;
    }

    public void setPeriodCost(double periodCost)
    {
        this.periodCost = periodCost;
    }

    public double getStartupCost()
    {
        return this.startupCost;
    }

    public void setStartupCost(double startupCost)
    {
        this.startupCost = startupCost;
    }

    public boolean isActive()
    {
        return this.active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isAvailable()
    {
        return this.available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    /**
     * Android rebuilds a Plan from a Parcel through this static CREATOR; Parcelable requires a
     * public static field with this exact name.
     */
    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>()
    {
        @Override
        public Plan createFromParcel(Parcel in)
        {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size)
        {
            return new Plan[size];
        }
    };

    /**
     * Leaves every field at its Java default: 0, 0.0, false or null, including a null tariff list.
     */
    public Plan()
    {

    }

    /**
     * Reads the fields back in the order writeToParcel wrote them: id, the two strings, period
     * number, two doubles, three flag bytes, days left, the two date strings, then the optional
     * list.
     */
    protected Plan(Parcel parcel)
    {
        this.id = parcel.readInt();
        this.description = parcel.readString();
        this.name = parcel.readString();
        this.periodNumber = parcel.readInt();
        this.periodCost = parcel.readDouble();
        this.startupCost = parcel.readDouble();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        this.active = (parcel.readByte() != 0);
        this.available = (parcel.readByte() != 0);
        this.isPeriodic = (parcel.readByte() != 0);
        this.daysLeft = parcel.readInt();
        this.expiredDate = parcel.readString();
        this.timeFormattedLeft = parcel.readString();
        // The marker byte written by writeToParcel decides whether a list follows. A 1 is followed
        // by the list; a 0 means nothing follows and the field stays null.
        if (parcel.readByte() == 1)
        {
            namesTariff = new ArrayList<String>();
            // The class loader lets readList resolve the element type; the entries are strings,
            // written by writeList.
            parcel.readList(namesTariff, String.class.getClassLoader());
        }
        else
        {
            namesTariff = null;
        }
    }

    public void setExpiredDate(String expiredDate)
    {
        this.expiredDate = expiredDate;
    }

    public String getExpiredDate()
    {
        return this.expiredDate;
    }

    public void setTimeFormattedLeft(String timeFormattedLeft)
    {
        this.timeFormattedLeft = timeFormattedLeft;
    }

    public String getTimeFormattedLeft()
    {
        return this.timeFormattedLeft;
    }

    public void setNamesTariff(ArrayList<String> tariffs)
    {
        this.namesTariff = tariffs;
    }

    public ArrayList<String> getNamesTariff()
    {
        return this.namesTariff;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag)
    {
        out.writeInt(this.id);
        out.writeString(description);
        out.writeString(name);
        out.writeInt(periodNumber);
        out.writeDouble(periodCost);
        out.writeDouble(startupCost);
        out.writeByte((byte) (this.active ? 1 : 0));
        out.writeByte((byte) (this.available ? 1 : 0));
        out.writeByte((byte) (this.isPeriodic ? 1 : 0));
        out.writeInt(this.daysLeft);
        out.writeString(this.expiredDate);
        out.writeString(this.timeFormattedLeft);
        // A null list writes only marker 0. An empty list writes marker 1 plus an empty list, so
        // it comes back empty rather than null, and PlanInfoFragment will not fetch names for it.
        if (namesTariff == null)
        {
            out.writeByte((byte) 0);
        }
        else
        {
            out.writeByte((byte) 1);
            out.writeList(namesTariff);
        }
    }

    public boolean isPeriodic()
    {
        return isPeriodic;
    }

    public void setPeriodic(boolean isPeriodic)
    {
        this.isPeriodic = isPeriodic;
    }

	public int getDaysLeft() {
		return daysLeft;
	}

	public void setDaysLeft(int daysLeft) {
		this.daysLeft = daysLeft;
	}
}
